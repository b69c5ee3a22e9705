// Stand-in for NeoForge's RecipesUpdatedEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public class RecipesUpdatedEvent extends net.neoforged.bus.api.Event {
}
