// Stand-in for NeoForge's RegisterColorHandlersEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class RegisterColorHandlersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
