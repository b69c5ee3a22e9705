// Stand-in for NeoForge's RegisterGuiLayersEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
