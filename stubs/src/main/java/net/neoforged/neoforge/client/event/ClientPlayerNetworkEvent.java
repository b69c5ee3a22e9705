// Stand-in for NeoForge's ClientPlayerNetworkEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
}
