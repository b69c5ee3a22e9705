// Stand-in for Minecraft's ClickType, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
