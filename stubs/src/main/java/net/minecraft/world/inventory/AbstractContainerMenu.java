// Stand-in for Minecraft's AbstractContainerMenu, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
