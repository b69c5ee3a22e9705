// Stand-in for NeoForge's ScreenEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public abstract class ScreenEvent extends net.neoforged.bus.api.Event {
}
