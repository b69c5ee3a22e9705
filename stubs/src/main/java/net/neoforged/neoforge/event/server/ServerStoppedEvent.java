// Stand-in for NeoForge's ServerStoppedEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent extends net.neoforged.bus.api.Event {
}
