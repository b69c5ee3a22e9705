/*
 * Keeps a process-wide index from output item to the autocrafter recipes that produce it, plus a
 * version number that rises whenever the contents change. clear empties the index. addRecipe files
 * a recipe under its primary result and under each non-empty additional output, skipping any list
 * that already holds a duplicate. Callers can compare getVersion values to tell whether the index
 * changed since they last read it.
 */
package com.zenlatec.simplelogistics.recipe;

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
    private static final Map<Item, List<AutocrafterRecipe>> CACHE = new ConcurrentHashMap<>();
    private static final AtomicInteger version = new AtomicInteger(0);

    public static int getVersion() {
        return version.get();
    }

    public static void clear() {
        CACHE.clear();
        version.incrementAndGet();
    }

    public static void addRecipe(AutocrafterRecipe recipe) {
        if (recipe.isInvalid()) return;

        List<Item> outputItems = new ArrayList<>();
        outputItems.add(recipe.getResult().getItem());
        for (AutocrafterRecipe.ChanceResult cr : recipe.getAdditionalResults()) {
            if (!cr.stack().isEmpty()) outputItems.add(cr.stack().getItem());
        }

        boolean added = false;
        // A recipe whose primary and additional outputs share an item is filed only once, because
        // on the second pass it finds itself as a duplicate.
        for (Item resultItem : outputItems) {
            List<AutocrafterRecipe> recipes = CACHE.computeIfAbsent(resultItem, k -> new CopyOnWriteArrayList<>());
            boolean isDuplicate = false;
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
            version.incrementAndGet();
        }
    }

    public static List<AutocrafterRecipe> getRecipesFor(ItemStack stack) {
        if (stack.isEmpty()) return Collections.emptyList();
        // Returns the live CopyOnWriteArrayList rather than a copy, so iterating it while recipes
        // are added does not throw.
        return CACHE.getOrDefault(stack.getItem(), Collections.emptyList());
    }

    public static List<AutocrafterRecipe> getAllRecipes() {
        return CACHE.values().stream()
                .flatMap(Collection::stream)
                .distinct()
                .toList();
    }

}
