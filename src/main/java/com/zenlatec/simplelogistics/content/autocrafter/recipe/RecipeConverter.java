/*
 * Rebuilds the autocrafter recipe cache from the recipe manager and turns other recipe types into
 * autocrafter recipes. reloadCache clears the cache, adds the mod's own recipes first, then
 * converted crafting and stonecutting recipes, then hands over to compat loaders when those mods
 * are present. convert folds a recipe's ingredients into at most 12 counted slots, and
 * createSingleRecipe splits the outputs into a primary result and extras.
 */
package com.zenlatec.simplelogistics.content.autocrafter.recipe;

import com.zenlatec.simplelogistics.content.compat.create.CreateCompat;
import com.zenlatec.simplelogistics.content.compat.farmersdelight.FarmersDelightCompat;
import com.zenlatec.simplelogistics.core.registry.ModRecipeTypes;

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
        
        // The raw-list cast adapts the manager's return type; adding these first puts them at the
        // front of each item's list, so getRecipeFor returns them.
        for (RecipeHolder<AutocrafterRecipe> holder : (List<RecipeHolder<AutocrafterRecipe>>) (List) manager.getAllRecipesFor(ModRecipeTypes.AUTOCRAFTER_TYPE.get())) {
            AutocrafterRecipeCache.addRecipe(holder.value());
        }

        for (RecipeHolder<CraftingRecipe> holder : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            String recipeId = holder.id().toString();
            
            // These two crafting recipes stay out of the cache; every other one converts with no
            // upgrades and a time of 60.
            if (recipeId.equals("create:crafting/materials/andesite_alloy") || 
                recipeId.equals("create:crafting/materials/andesite_alloy_from_zinc")) {
                continue;
            }

            for (AutocrafterRecipe ar : convert(holder.value(), List.of(), 60)) {
                AutocrafterRecipeCache.addRecipe(ar);
            }
        }

        for (RecipeHolder<StonecutterRecipe> holder : manager.getAllRecipesFor(RecipeType.STONECUTTING)) {
            for (AutocrafterRecipe ar : convert(holder.value(), List.of(), 60)) {
                AutocrafterRecipeCache.addRecipe(ar);
            }
        }

        // Compat loaders run last, only when the matching mod is loaded.
        if (ModList.get().isLoaded("create")) {
            CreateCompat.loadRecipes(manager);
        }

        if (ModList.get().isLoaded("farmersdelight")) {
            FarmersDelightCompat.loadRecipes(manager);
        }
        
    }

    /**
     * Single output: a copy of the recipe's result looked up with empty registry access, at chance
     * 1.0, and no tool ingredients.
     */
    public static List<AutocrafterRecipe> convert(Recipe<?> recipe, List<Item> requiredUpgrades, int speed) {
        return convert(recipe, requiredUpgrades, speed, List.of(), 
            List.of(new AutocrafterRecipe.ChanceResult(recipe.getResultItem(RegistryAccess.EMPTY).copy(), 1.0f)));
    }

    public static List<AutocrafterRecipe> convert(Recipe<?> recipe, List<Item> requiredUpgrades, int speed, List<Ingredient> toolIngredients, List<AutocrafterRecipe.ChanceResult> allOutputs) {
        NonNullList<Ingredient> rawIngredients = recipe.getIngredients();
        NonNullList<Ingredient> compactedIngredients = NonNullList.withSize(12, Ingredient.EMPTY);
        int[] counts = new int[12];
        boolean[] takesDamage = new boolean[12];
        
        List<ItemStack> slotRepresentatives = new ArrayList<>();

        // Merge ingredients of the same item into one slot with a count, up to the item's max stack size
        for (Ingredient ing : rawIngredients) {
            if (ing.isEmpty()) continue;
            
            // An ingredient is identified by its first listed item, so one listing no items is
            // skipped.
            ItemStack stackItem = ing.getItems().length > 0 ? ing.getItems()[0] : ItemStack.EMPTY;
            if (stackItem.isEmpty()) continue;

            boolean isTool = false;
            for (Ingredient t : toolIngredients) {
                // A tool is recognised by identity or by equals against toolIngredients.
                if (t == ing || t.equals(ing)) {
                    isTool = true;
                    break;
                }
            }
            
            boolean found = false;
            for (int i = 0; i < slotRepresentatives.size(); i++) {
                // Eight plank ingredients become slot 0 with count 8. Only first items are
                // compared, so different ingredients sharing a first item merge into the first
                // one's slot; unstackable items never merge, and a full slot leads on to the next
                // match or a new slot, so 65 of a 64-stack item gives counts 64 and 1.
                if (ItemStack.isSameItem(slotRepresentatives.get(i), stackItem)) {
                    int maxStack = stackItem.getMaxStackSize();
                    if (maxStack > 1 && counts[i] < maxStack) {
                        counts[i]++;
                        // A merged slot is flagged once any ingredient merged into it is a tool.
                        if (isTool) takesDamage[i] = true;
                        found = true;
                        break;
                    }
                }
            }
            
            // After 12 slots are in use, further unmerged ingredients are dropped.
            if (!found && slotRepresentatives.size() < 12) {
                int index = slotRepresentatives.size();
                slotRepresentatives.add(stackItem);
                compactedIngredients.set(index, ing);
                counts[index] = 1;
                takesDamage[index] = isTool;
            }
        }
        
        return createSingleRecipe(compactedIngredients, counts, takesDamage, speed, requiredUpgrades, allOutputs);
    }
    
    public static List<AutocrafterRecipe> createSingleRecipe(NonNullList<Ingredient> ingredients, int[] counts, boolean[] takesDamage, int speed, List<Item> requiredUpgrades, List<AutocrafterRecipe.ChanceResult> allOutputs) {
        // No outputs means no recipe, so nothing reaches the cache.
        if (allOutputs.isEmpty()) return new ArrayList<>();
        
        AutocrafterRecipe.ChanceResult primary = allOutputs.getFirst();
        List<AutocrafterRecipe.ChanceResult> secondary = new ArrayList<>();
        for (int i = 1; i < allOutputs.size(); i++) {
            secondary.add(allOutputs.get(i));
        }

        // An immutable one-element list; the arrays are passed on, not copied, and the recipe is
        // never handcraftable.
        return List.of(new AutocrafterRecipe(
            primary.stack(),
            primary.chance(),
            ingredients,
            counts,
            takesDamage,
            speed,
            requiredUpgrades,
            secondary,
            false));
    }
}
