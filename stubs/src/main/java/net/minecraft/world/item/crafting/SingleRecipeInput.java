// Stand-in for Minecraft's SingleRecipeInput, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public record SingleRecipeInput() implements net.minecraft.world.item.crafting.RecipeInput {
}
