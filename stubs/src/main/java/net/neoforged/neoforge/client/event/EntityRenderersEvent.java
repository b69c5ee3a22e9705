// Stand-in for NeoForge's EntityRenderersEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class EntityRenderersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
