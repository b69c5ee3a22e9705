// Stand-in for Create's SequencedRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.sequenced;

public class SequencedRecipe<T extends com.simibubi.create.content.processing.recipe.ProcessingRecipe<?>> {
}
