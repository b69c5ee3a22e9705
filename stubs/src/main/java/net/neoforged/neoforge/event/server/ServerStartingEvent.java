// Stand-in for NeoForge's ServerStartingEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent extends net.neoforged.bus.api.Event {
}
