// Stand-in for Minecraft's Enchantment, written from the mod's own calls; not the real code.
package net.minecraft.world.item.enchantment;

public record Enchantment() {
}
