// Stand-in for NeoForge's RegisterClientExtensionsEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.extensions.common;

public class RegisterClientExtensionsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
