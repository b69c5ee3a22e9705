// Stand-in for Minecraft's EnchantedBookItem, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public class EnchantedBookItem extends net.minecraft.world.item.Item {
}
