// Stand-in for Create's SequencedRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

// One step of a sequenced assembly.
public class SequencedRecipe<T extends ProcessingRecipe<?, ?>> {
    private final T recipe;

    public SequencedRecipe(T recipe) {
        this.recipe = recipe;
    }

    public T getRecipe() {
        return recipe;
    }
}
