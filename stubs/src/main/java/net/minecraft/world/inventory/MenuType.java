// Stand-in for Minecraft's MenuType, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public class MenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
