/*
 * Converts Farmer's Delight cooking-pot and cutting-board recipes into autocrafter recipes and
 * adds them to AutocrafterRecipeCache. loadRecipes walks the recipe manager once for each of the
 * two recipe types and hands each recipe to a converter. The converter fills a 12-slot ingredient
 * layout with per-slot counts and damage flags, collects the outputs with their chances, and
 * passes them to RecipeConverter.createSingleRecipe together with a processing time and a required
 * station item. loadRecipes only adds to the cache and never clears it itself.
 */
package com.zenlatec.simplelogistics.content.compat.farmersdelight;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.RecipeConverter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipe;
import vectorwing.farmersdelight.common.crafting.ingredient.ChanceResult;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class FarmersDelightCompat {

    /**
     * The recipe types come from the registry as wildcards, so they are cast unchecked to the
     * concrete recipe type that getAllRecipesFor expects.
     */
    @SuppressWarnings("unchecked")
    public static void loadRecipes(RecipeManager manager) {
        // 1. Cooking Pot Recipes
        RecipeType<?> cookingType = ModRecipeTypes.COOKING.get();
        for (RecipeHolder<?> holder : manager.getAllRecipesFor((RecipeType<CookingPotRecipe>) cookingType)) {
            // The pattern match skips any holder whose value is not a CookingPotRecipe, so the
            // cast above cannot cause a bad conversion here.
            if (holder.value() instanceof CookingPotRecipe recipe) {
                for (var ar : convertToAutocrafter(recipe)) {
                    AutocrafterRecipeCache.addRecipe(ar);
                }
            }
        }

        // 2. Cutting Board Recipes
        RecipeType<?> cuttingType = ModRecipeTypes.CUTTING.get();
        for (RecipeHolder<?> holder : manager.getAllRecipesFor((RecipeType<CuttingBoardRecipe>) cuttingType)) {
            if (holder.value() instanceof CuttingBoardRecipe recipe) {
                for (var ar : convertCuttingToAutocrafter(recipe)) {
                    AutocrafterRecipeCache.addRecipe(ar);
                }
            }
        }
    }

    /**
     * Ingredients go in slots 0 to 10, each needing one item, and the output container goes in the
     * slot that follows them. The single output has chance 1.0, no slot takes damage, the
     * processing time is 200, and the station is the stove item.
     */
    private static List<AutocrafterRecipe> convertToAutocrafter(CookingPotRecipe recipe) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        NonNullList<Ingredient> finalIngredients = NonNullList.withSize(12, Ingredient.EMPTY);
        int[] counts = new int[12];

        // Ensure we don't have more than 11 ingredients
        for (int i = 0; i < ingredients.size() && i < 11; i++) {
            finalIngredients.set(i, ingredients.get(i));
            counts[i] = 1;
        }

        // A non-empty container becomes an extra required ingredient, so the autocrafter consumes
        // it along with the food inputs.
        ItemStack container = recipe.getOutputContainer();

        // Collect outputs
        List<AutocrafterRecipe.ChanceResult> outputs = new ArrayList<>();

        // The result stack is copied so the cached recipe does not share the Farmer's Delight
        // recipe's own stack.
        outputs.add(new AutocrafterRecipe.ChanceResult(recipe.getResultItem(RegistryAccess.EMPTY).copy(), 1.0f));

        if (!container.isEmpty()) {
            // The container is required in the slot after the ingredients
            int slot = ingredients.size();
            // With 12 or more ingredients the slot index would fall outside the 12-slot layout, so
            // the container is left out.
            if (slot < 12) {
                finalIngredients.set(slot, Ingredient.of(container));
                counts[slot] = 1;
            }
        }

        Item stove = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("farmersdelight", "stove"));

        return RecipeConverter.createSingleRecipe(
                finalIngredients,
                counts,
                new boolean[12],
                200,
                List.of(stove),
                outputs
        );
    }

    /**
     * The input goes in slot 0 and the tool in slot 1, with the tool flagged to take damage
     * instead of being used up. The outputs keep their Farmer's Delight chances, the processing
     * time is 40, and the station is the cutting board item.
     */
    private static List<AutocrafterRecipe> convertCuttingToAutocrafter(CuttingBoardRecipe recipe) {
        NonNullList<Ingredient> finalIngredients = NonNullList.withSize(12, Ingredient.EMPTY);
        int[] counts = new int[12];
        boolean[] takesDamage = new boolean[12];

        if (!recipe.getIngredients().isEmpty()) {
            // Only the first ingredient is used; any further ingredients of a cutting recipe are
            // not carried over.
            finalIngredients.set(0, recipe.getIngredients().getFirst());
            counts[0] = 1;
        }

        if (!recipe.getTool().isEmpty()) {
            finalIngredients.set(1, recipe.getTool());
            counts[1] = 1;
            takesDamage[1] = true;
        }

        List<AutocrafterRecipe.ChanceResult> allOutputs = new ArrayList<>();

        // Convert Farmer's Delight chance results to our own
        for (ChanceResult result : recipe.getRollableResults()) {
            // Each rollable stack is copied and keeps its own chance, so a side product with
            // chance 0.5 stays at 0.5 in the autocrafter recipe.
            allOutputs.add(new AutocrafterRecipe.ChanceResult(result.stack().copy(), result.chance()));
        }

        Item saw = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("farmersdelight", "cutting_board"));

        return RecipeConverter.createSingleRecipe(
                finalIngredients,
                counts,
                takesDamage,
                40,
                List.of(saw),
                allOutputs
        );
    }
}
