// Stand-in for Minecraft's InventoryMenu, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public class InventoryMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
}
