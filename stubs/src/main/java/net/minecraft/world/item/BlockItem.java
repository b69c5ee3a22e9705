// Stand-in for Minecraft's BlockItem, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public class BlockItem extends net.minecraft.world.item.Item {
}
