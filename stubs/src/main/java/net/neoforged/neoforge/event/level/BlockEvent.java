// Stand-in for NeoForge's BlockEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.level;

public abstract class BlockEvent extends net.neoforged.bus.api.Event {
}
