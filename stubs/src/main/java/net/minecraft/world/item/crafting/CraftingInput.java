// Stand-in for Minecraft's CraftingInput (a crafting grid), written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    // Read by the shaped recipe's matching.
    final int width;
    final int height;
    private final List<ItemStack> items;

    public CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
