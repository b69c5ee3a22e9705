// Stand-in for Minecraft's Enchantment (a data-driven registry entry), written from the mod's own calls; not the real code.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
    public int getMaxLevel() {
        return maxLevel;
    }
}
