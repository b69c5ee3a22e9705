// Stand-in for Minecraft's ItemDisplayContext, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI,
    FIXED
}
