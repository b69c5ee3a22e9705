// Stand-in for NeoForge's ItemHandlerHelper, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.items;

public class ItemHandlerHelper {
}
