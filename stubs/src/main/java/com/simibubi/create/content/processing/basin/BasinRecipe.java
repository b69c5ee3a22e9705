// Stand-in for Create's BasinRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.basin;

public class BasinRecipe extends com.simibubi.create.content.processing.recipe.ProcessingRecipe<net.minecraft.world.item.crafting.RecipeInput> {
}
