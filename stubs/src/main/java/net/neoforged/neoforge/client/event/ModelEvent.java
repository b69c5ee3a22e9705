// Stand-in for NeoForge's ModelEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class ModelEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
