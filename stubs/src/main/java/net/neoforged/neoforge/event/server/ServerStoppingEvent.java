// Stand-in for NeoForge's ServerStoppingEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.server;

public class ServerStoppingEvent extends net.neoforged.bus.api.Event {
}
