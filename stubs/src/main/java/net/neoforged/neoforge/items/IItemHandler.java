// Stand-in for NeoForge's IItemHandler, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.items;

public interface IItemHandler {
}
