// Stand-in for NeoForge's ClientPlayerNetworkEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }
}
