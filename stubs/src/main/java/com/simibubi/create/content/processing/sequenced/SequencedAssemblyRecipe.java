// Stand-in for Create's SequencedAssemblyRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.sequenced;

public class SequencedAssemblyRecipe implements net.minecraft.world.item.crafting.Recipe<net.minecraft.world.item.crafting.RecipeInput> {
}
