// Stand-in for Create's ItemApplicationRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;

// Ingredients: the item worked on, then the held item.
public abstract class ItemApplicationRecipe extends ProcessingRecipe<RecipeInput, Void> {
    private final boolean keepHeldItem;

    protected ItemApplicationRecipe(AllRecipeTypes typeInfo, NonNullList<Ingredient> ingredients, List<ProcessingOutput> results,
                                    boolean keepHeldItem) {
        super(typeInfo, ingredients, results);
        this.keepHeldItem = keepHeldItem;
    }

    public boolean shouldKeepHeldItem() {
        return keepHeldItem;
    }

    public Ingredient getRequiredHeldItem() {
        return ingredients.size() > 1 ? ingredients.get(1) : Ingredient.EMPTY;
    }
}
