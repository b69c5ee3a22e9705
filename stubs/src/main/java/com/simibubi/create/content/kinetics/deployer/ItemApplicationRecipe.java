// Stand-in for Create's ItemApplicationRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

public abstract class ItemApplicationRecipe extends com.simibubi.create.content.processing.recipe.ProcessingRecipe<net.minecraft.world.item.crafting.RecipeInput> {
}
