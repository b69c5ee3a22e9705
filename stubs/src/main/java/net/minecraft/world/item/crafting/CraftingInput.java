// Stand-in for Minecraft's CraftingInput, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public class CraftingInput implements net.minecraft.world.item.crafting.RecipeInput {
}
