// Stand-in for NeoForge's ServerTickEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
}
