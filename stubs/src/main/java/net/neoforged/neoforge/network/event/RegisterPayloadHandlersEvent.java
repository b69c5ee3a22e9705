// Stand-in for NeoForge's RegisterPayloadHandlersEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
