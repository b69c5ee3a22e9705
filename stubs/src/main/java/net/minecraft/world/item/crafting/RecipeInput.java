// Stand-in for Minecraft's RecipeInput, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
