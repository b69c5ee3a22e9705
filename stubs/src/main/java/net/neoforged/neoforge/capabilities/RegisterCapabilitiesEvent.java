// Stand-in for NeoForge's RegisterCapabilitiesEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.capabilities;

public class RegisterCapabilitiesEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
