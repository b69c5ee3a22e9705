// Stand-in for Farmer's Delight's CuttingBoardRecipe, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.crafting;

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

import vectorwing.farmersdelight.common.crafting.ingredient.ChanceResult;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

// The input, cut with the tool, gives each result with its chance.
public class CuttingBoardRecipe implements Recipe<RecipeInput> {
    private final NonNullList<Ingredient> ingredients;
    private final Ingredient tool;
    private final List<ChanceResult> results;

    public CuttingBoardRecipe(Ingredient input, Ingredient tool, List<ChanceResult> results) {
        this.ingredients = NonNullList.create();
        this.ingredients.add(input);
        this.tool = tool;
        this.results = results;
    }

    public Ingredient getTool() {
        return tool;
    }

    public List<ChanceResult> getRollableResults() {
        return results;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return input.size() > 0 && ingredients.getFirst().test(input.getItem(0));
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
        return results.isEmpty() ? ItemStack.EMPTY : results.getFirst().stack();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Null here; Farmer's Delight returns its registered cutting serializer.
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.CUTTING.get();
    }
}
