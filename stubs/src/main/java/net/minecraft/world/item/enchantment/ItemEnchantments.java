// Stand-in for Minecraft's ItemEnchantments, written from the mod's own calls; not the real code.
package net.minecraft.world.item.enchantment;

public class ItemEnchantments {
}
