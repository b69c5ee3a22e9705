// Stand-in for NeoForge's SlotItemHandler, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.items;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
}
