// Stand-in for Create's DeployerApplicationRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;

public class DeployerApplicationRecipe extends ItemApplicationRecipe {
    public DeployerApplicationRecipe(NonNullList<Ingredient> ingredients, List<ProcessingOutput> results, boolean keepHeldItem) {
        super(AllRecipeTypes.DEPLOYING, ingredients, results, keepHeldItem);
    }
}
