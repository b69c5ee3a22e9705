// Stand-in for NeoForge's ServerStoppingEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

// No handler reads the server, so the event keeps nothing of it.
public class ServerStoppingEvent extends Event {
    public ServerStoppingEvent(MinecraftServer server) {
    }
}
