// Stand-in for Create's ProcessingRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.AllRecipeTypes;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

// P is the library's parameter type; the stand-in keeps the recipe's values in its own fields.
public abstract class ProcessingRecipe<I extends RecipeInput, P> implements Recipe<I> {
    protected final AllRecipeTypes typeInfo;
    protected final NonNullList<Ingredient> ingredients;
    protected final List<ProcessingOutput> results;

    protected ProcessingRecipe(AllRecipeTypes typeInfo, NonNullList<Ingredient> ingredients, List<ProcessingOutput> results) {
        this.typeInfo = typeInfo;
        this.ingredients = ingredients;
        this.results = results;
    }

    public List<ProcessingOutput> getRollableResults() {
        return results;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    // Each ingredient takes the input item in the same slot.
    @Override
    public boolean matches(I input, Level level) {
        if (input.size() < ingredients.size()) return false;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!ingredients.get(i).test(input.getItem(i))) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(I input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.isEmpty() ? ItemStack.EMPTY : results.getFirst().getStack();
    }

    // No serializer: the stand-in loads no recipe files.
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return typeInfo.getType();
    }
}
