// Stand-in for NeoForge's RenderGuiEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class RenderGuiEvent extends net.neoforged.bus.api.Event {
}
