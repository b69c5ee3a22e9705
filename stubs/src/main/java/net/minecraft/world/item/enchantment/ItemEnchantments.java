// Stand-in for Minecraft's ItemEnchantments (enchantments and their levels on a stack), written from the mod's own calls; not the real code.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = Map.copyOf(enchantments);
    }

    public Set<Holder<Enchantment>> keySet() {
        return enchantments.keySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }
}
