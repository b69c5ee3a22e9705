// Stand-in for Minecraft's ItemOverrides, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
