/*
 * Keeps a process-wide index from each output item to the autocrafter recipes that produce it,
 * filled by addRecipe and emptied by clear. A version counter rises on clear and on every add that
 * stored something, so holders of earlier lookups can detect a change. getAllRecipes builds a
 * flattened list lazily and keeps it until the next change.
 */
package com.zenlatec.simplelogistics.content.autocrafter.recipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutocrafterRecipeCache {
    /**
     * Each list is a CopyOnWriteArrayList, so iterating a list from getRecipesFor walks a snapshot
     * even while addRecipe appends.
     */
    private static final Map<Item, List<AutocrafterRecipe>> CACHE = new ConcurrentHashMap<>();
    private static final AtomicInteger version = new AtomicInteger(0);
    private static List<AutocrafterRecipe> allRecipesCache = null;

    public static int getVersion() {
        return version.get();
    }

    public static void clear() {
        CACHE.clear();
        allRecipesCache = null;
        version.incrementAndGet();
    }

    public static void addRecipe(AutocrafterRecipe recipe) {
        if (recipe.isInvalid()) return;
        
        // Index the recipe under its primary result and every non-empty additional result
        List<Item> outputItems = new ArrayList<>();
        outputItems.add(recipe.getResult().getItem());
        for (AutocrafterRecipe.ChanceResult cr : recipe.getAdditionalResults()) {
            if (!cr.stack().isEmpty()) outputItems.add(cr.stack().getItem());
        }
        
        boolean added = false;
        for (Item resultItem : outputItems) {
            List<AutocrafterRecipe> recipes = CACHE.computeIfAbsent(resultItem, k -> new CopyOnWriteArrayList<>());
            
            boolean isDuplicate = false;
            // A recipe whose primary and extra results are the same item lists that item twice;
            // the second pass finds the recipe itself as a duplicate, so it is stored once.
            for (AutocrafterRecipe existing : recipes) {
                if (existing.isDuplicateOf(recipe)) {
                    isDuplicate = true;
                    break;
                }
            }
            
            if (!isDuplicate) {
                recipes.add(recipe);
                added = true;
            }
        }
        
        if (added) {
            allRecipesCache = null;
            version.incrementAndGet();
        }
    }

    public static List<AutocrafterRecipe> getRecipesFor(ItemStack stack) {
        if (stack.isEmpty()) return Collections.emptyList();
        return CACHE.getOrDefault(stack.getItem(), Collections.emptyList());
    }

    public static AutocrafterRecipe getRecipeFor(Item item) {
        List<AutocrafterRecipe> recipes = CACHE.get(item);
        // The earliest recipe added for the item, or null when none is indexed.
        if (recipes != null && !recipes.isEmpty()) return recipes.getFirst();
        return null;
    }

    public static List<AutocrafterRecipe> getAllRecipes() {
        if (allRecipesCache == null) {
            // distinct removes the repeats of a recipe indexed under several outputs; toList gives
            // an unmodifiable list.
            allRecipesCache = CACHE.values().stream()
                .flatMap(Collection::stream)
                .distinct()
                .toList();
        }
        return allRecipesCache;
    }
}
