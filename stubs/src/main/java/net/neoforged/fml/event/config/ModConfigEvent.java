// Stand-in for NeoForge's ModConfigEvent, written from the mod's own calls; not the real code.
package net.neoforged.fml.event.config;

public abstract class ModConfigEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
