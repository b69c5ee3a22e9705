// Stand-in for NeoForge's LevelTickEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.tick;

public abstract class LevelTickEvent extends net.neoforged.bus.api.Event {
}
