// Stand-in for Create's BasinRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.material.Fluid;

public class BasinRecipe extends ProcessingRecipe<RecipeInput, Void> {
    /**
     * Bare fluids carry no amount in this stub, unlike Create, whose basin recipes list fluid
     * ingredients that each carry an amount.
     */
    private final List<Fluid> fluidIngredients;
    private final HeatCondition requiredHeat;

    public BasinRecipe(AllRecipeTypes typeInfo, NonNullList<Ingredient> ingredients, List<Fluid> fluidIngredients,
                       List<ProcessingOutput> results, HeatCondition requiredHeat) {
        super(typeInfo, ingredients, results);
        this.fluidIngredients = fluidIngredients;
        this.requiredHeat = requiredHeat;
    }

    public List<Fluid> getFluidIngredients() {
        return fluidIngredients;
    }

    public HeatCondition getRequiredHeat() {
        return requiredHeat;
    }
}
