// Stand-in for Create's SequencedAssemblyRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

// The starting item goes through the steps, loops times; the result is drawn from the weighted pool.
public class SequencedAssemblyRecipe implements Recipe<RecipeInput> {
    private final Ingredient ingredient;
    private final List<SequencedRecipe<?>> sequence;
    private final int loops;
    public final List<ProcessingOutput> resultPool;

    public SequencedAssemblyRecipe(Ingredient ingredient, List<SequencedRecipe<?>> sequence, int loops, List<ProcessingOutput> resultPool) {
        this.ingredient = ingredient;
        this.sequence = sequence;
        this.loops = loops;
        this.resultPool = resultPool;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public List<SequencedRecipe<?>> getSequence() {
        return sequence;
    }

    public int getLoops() {
        return loops;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return input.size() > 0 && ingredient.test(input.getItem(0));
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return resultPool.isEmpty() ? ItemStack.EMPTY : resultPool.getFirst().getStack();
    }

    /**
     * This stub returns null, unlike Create, whose sequenced assembly recipe hands back the
     * serializer that reads such recipes from data packs and syncs them to clients.
     */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.SEQUENCED_ASSEMBLY.getType();
    }
}
