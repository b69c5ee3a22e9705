// Stand-in for NeoForge's GatherDataEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.data.event;

public class GatherDataEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}
