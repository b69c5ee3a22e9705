// Stand-in for NeoForge's IItemHandlerModifiable, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.items;

public interface IItemHandlerModifiable extends net.neoforged.neoforge.items.IItemHandler {
}
