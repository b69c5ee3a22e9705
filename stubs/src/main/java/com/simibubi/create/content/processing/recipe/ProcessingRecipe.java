// Stand-in for Create's ProcessingRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.recipe;

public abstract class ProcessingRecipe<I extends net.minecraft.world.item.crafting.RecipeInput> implements net.minecraft.world.item.crafting.Recipe<I> {
}
