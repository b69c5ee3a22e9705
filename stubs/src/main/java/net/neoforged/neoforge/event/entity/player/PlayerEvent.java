// Stand-in for NeoForge's PlayerEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerEvent extends net.neoforged.bus.api.Event {
}
