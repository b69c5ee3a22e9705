// Stand-in for Farmer's Delight's CookingPotRecipe, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

// Ingredients cooked into the result, served in the output container (e.g. a bowl).
public class CookingPotRecipe implements Recipe<RecipeInput> {
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final ItemStack outputContainer;

    public CookingPotRecipe(NonNullList<Ingredient> ingredients, ItemStack result, ItemStack outputContainer) {
        this.ingredients = ingredients;
        this.result = result;
        this.outputContainer = outputContainer;
    }

    public ItemStack getOutputContainer() {
        return outputContainer;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    // Each ingredient takes the input item in the same slot.
    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Matches slot by slot and ignores extra inputs here; Farmer's Delight matches in any
        // order and needs as many non-empty inputs as ingredients.
        if (input.size() < ingredients.size()) return false;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!ingredients.get(i).test(input.getItem(i))) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Null here; Farmer's Delight returns its registered cooking serializer.
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.COOKING.get();
    }
}
