// Stand-in for Minecraft's InventoryScreen, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<net.minecraft.world.inventory.InventoryMenu> {
}
