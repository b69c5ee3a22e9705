/*
 * Rebuilds the autocrafter recipe cache from a recipe manager and turns ordinary recipes into
 * autocrafter recipes. reloadCache clears the cache, then adds native autocrafter recipes, then
 * crafting and stonecutting recipes, then recipes from two compatibility loaders when those mods
 * are loaded. Because each per-item list keeps insertion order and drops later duplicates, this
 * sequence fixes the order callers see. convert merges a recipe's ingredients into at most 12
 * counted slots, and createSingleRecipe wraps the slots and outputs into one recipe.
 */
package com.zenlatec.simplelogistics.recipe;

import com.zenlatec.simplelogistics.compat.create.CreateCompat;
import com.zenlatec.simplelogistics.compat.farmersdelight.FarmersDelightCompat;
import com.zenlatec.simplelogistics.registry.ModRecipeTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.neoforged.fml.ModList;

public class RecipeConverter {

    public static void reloadCache(RecipeManager manager) {
        AutocrafterRecipeCache.clear();

        // Convert Simple Logistics recipes
        for (RecipeHolder<AutocrafterRecipe> holder : manager.getAllRecipesFor(ModRecipeTypes.AUTOCRAFTER_TYPE.get())) {
            AutocrafterRecipeCache.addRecipe(holder.value());
        }

        // Convert vanilla Crafting recipes
        for (RecipeHolder<CraftingRecipe> holder : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            String recipeId = holder.id().toString();
            // Skip Create's andesite alloy crafting recipes
            if (recipeId.equals("create:crafting/materials/andesite_alloy") || recipeId.equals("create:crafting/materials/andesite_alloy_from_zinc")) {
                continue;
            }
            // Converted crafting recipes get no upgrades and a crafting time of 60; stonecutting
            // below uses the same values.
            for (var ar : convert(holder.value(), List.of(), 60)) {
                AutocrafterRecipeCache.addRecipe(ar);
            }
        }

        // Convert vanilla Stonecutter recipes
        for (RecipeHolder<StonecutterRecipe> holder : manager.getAllRecipesFor(RecipeType.STONECUTTING)) {
            for (var ar : convert(holder.value(), List.of(), 60)) {
                AutocrafterRecipeCache.addRecipe(ar);
            }
        }

        // Convert Create recipes if Create is loaded
        if (ModList.get().isLoaded("create")) {
            CreateCompat.loadRecipes(manager);
        }

        if (ModList.get().isLoaded("farmersdelight")) {
            FarmersDelightCompat.loadRecipes(manager);
        }
    }

    public static List<AutocrafterRecipe> convert(Recipe<?> recipe, List<Item> requiredUpgrades, int speed) {
        // The recipe's own result, read with an empty registry access, becomes the only output at
        // chance 1.0, and no ingredient is treated as a tool.
        return convert(recipe, requiredUpgrades, speed, List.of(), List.of(new AutocrafterRecipe.ChanceResult(recipe.getResultItem(RegistryAccess.EMPTY).copy(), 1.0f)));
    }

    public static List<AutocrafterRecipe> convert(Recipe<?> recipe, List<Item> requiredUpgrades, int speed, List<Ingredient> toolIngredients, List<AutocrafterRecipe.ChanceResult> allOutputs) {
        NonNullList<Ingredient> rawIngredients = recipe.getIngredients();
        
        // Compact ingredients: identical items share one slot with a count
        NonNullList<Ingredient> compactedIngredients = NonNullList.withSize(12, Ingredient.EMPTY);
        int[] counts = new int[12];
        boolean[] takesDamage = new boolean[12];
        
        List<ItemStack> slotRepresentatives = new ArrayList<>();

        for (Ingredient ing : rawIngredients) {
            if (ing.isEmpty()) continue;
            
            // Only the first item an ingredient accepts stands for it when merging. Two
            // ingredients with the same first item share one slot, and that slot keeps the earlier
            // ingredient.
            ItemStack representative = ing.getItems().length > 0 ? ing.getItems()[0] : ItemStack.EMPTY;
            if (representative.isEmpty()) continue;

            boolean isTool = false;
            // An ingredient counts as a tool when it is the same object as, or equal to, an entry
            // in toolIngredients.
            for (Ingredient t : toolIngredients) {
                if (t == ing || t.equals(ing)) {
                    isTool = true;
                    break;
                }
            }

            boolean found = false;
            for (int i = 0; i < slotRepresentatives.size(); i++) {
                if (ItemStack.isSameItem(slotRepresentatives.get(i), representative)) {
                    int maxStack = representative.getMaxStackSize();
                    // Stackable items merge up to their max stack size; unstackable ones never
                    // merge. For example, eight cobblestone ingredients give one slot with count
                    // 8, while three unstackable tools give three slots of count 1.
                    if (maxStack > 1 && counts[i] < maxStack) {
                        counts[i]++;
                        // A merged slot is marked as taking damage if any ingredient merged into
                        // it is a tool.
                        if (isTool) takesDamage[i] = true;
                        found = true;
                        break;
                    }
                }
            }

            // Once 12 slots are taken, further distinct ingredients are dropped without an error.
            if (!found && slotRepresentatives.size() < 12) {
                int index = slotRepresentatives.size();
                slotRepresentatives.add(representative);
                compactedIngredients.set(index, ing);
                counts[index] = 1;
                takesDamage[index] = isTool;
            }
        }

        return createSingleRecipe(compactedIngredients, counts, takesDamage, speed, requiredUpgrades, allOutputs);
    }

    public static List<AutocrafterRecipe> createSingleRecipe(NonNullList<Ingredient> ingredients, int[] counts, boolean[] takesDamage, int speed, List<Item> requiredUpgrades, List<AutocrafterRecipe.ChanceResult> allOutputs) {
        // With no outputs there is nothing to use as a result, so an empty list is returned.
        if (allOutputs.isEmpty()) return new ArrayList<>();
        
        // The first output supplies the result and its chance, and the rest become additional
        // results. For example, [A at 1.0, B at 0.5] gives result A at 1.0, with B at 0.5 as an
        // extra.
        AutocrafterRecipe.ChanceResult primary = allOutputs.get(0);
        List<AutocrafterRecipe.ChanceResult> secondary = new ArrayList<>();
        for (int i = 1; i < allOutputs.size(); i++) {
            secondary.add(allOutputs.get(i));
        }

        return List.of(new AutocrafterRecipe(primary.stack(), primary.chance(), ingredients, counts, takesDamage, speed, requiredUpgrades, secondary));
    }

}
