// Stand-in for NeoForge's PlayerInteractEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerInteractEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
}
