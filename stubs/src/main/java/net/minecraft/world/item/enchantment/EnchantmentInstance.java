// Stand-in for Minecraft's EnchantmentInstance, written from the mod's own calls; not the real code.
package net.minecraft.world.item.enchantment;

public class EnchantmentInstance {
}
