// Stand-in for NeoForge's ClientTickEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
}
