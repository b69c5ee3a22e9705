// Stand-in for Minecraft's CraftingRecipe, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends net.minecraft.world.item.crafting.Recipe<net.minecraft.world.item.crafting.CraftingInput> {
}
