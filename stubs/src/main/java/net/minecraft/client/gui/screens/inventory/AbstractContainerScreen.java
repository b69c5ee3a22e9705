// Stand-in for Minecraft's AbstractContainerScreen, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
}
