// Stand-in for Minecraft's Item, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
}
