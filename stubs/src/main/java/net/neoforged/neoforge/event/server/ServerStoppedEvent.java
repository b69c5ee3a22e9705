// Stand-in for NeoForge's ServerStoppedEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

// No handler reads the server, so the event keeps nothing of it.
public class ServerStoppedEvent extends Event {
    public ServerStoppedEvent(MinecraftServer server) {
    }
}
