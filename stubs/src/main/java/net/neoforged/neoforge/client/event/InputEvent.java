// Stand-in for NeoForge's InputEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
}
