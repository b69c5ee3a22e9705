// Stand-in for NeoForge's IModBusEvent, written from the mod's own calls; not the real code.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
