// Stand-in for NeoForge's LevelEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.level;

public abstract class LevelEvent extends net.neoforged.bus.api.Event {
}
