// Stand-in for NeoForge's ItemStackHandler, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.items;

public class ItemStackHandler implements net.neoforged.neoforge.items.IItemHandlerModifiable {
}
