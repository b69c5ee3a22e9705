// Stand-in for NeoForge's FMLCommonSetupEvent, written from the mod's own calls; not the real code.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
