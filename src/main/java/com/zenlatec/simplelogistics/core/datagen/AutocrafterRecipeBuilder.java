/*
 * Collects an autocrafter recipe through chained calls and writes it to a recipe output. Each
 * ingredient call appends to three parallel lists (ingredient, count, damage flag) at the same
 * index. save then packs those lists into fixed twelve-slot arrays and builds one
 * AutocrafterRecipe from them and the other settings. Get an instance from recipe, chain the
 * setters in any order, and call save last.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class AutocrafterRecipeBuilder {
    private final ItemStack result;
    /**
     * Stays 1.0 unless resultChance is called, and is passed to the recipe unchanged.
     */
    private float resultChance = 1.0f;
    private final List<Ingredient> ingredients = new ArrayList<>();
    /**
     * Kept index-aligned with ingredients: entry i of counts and of takesDamage belongs to
     * ingredient i. Only the three-argument addIngredient appends to all three lists, so every
     * path goes through it.
     */
    private final List<Integer> counts = new ArrayList<>();
    private final List<Boolean> takesDamage = new ArrayList<>();
    /**
     * Value of 60 that the recipe gets when craftingTime is never called.
     */
    private int craftingTime = 60;
    private final List<Item> requiredUpgrades = new ArrayList<>();
    /**
     * Each extra output keeps its own chance, stored exactly as given.
     */
    private final List<AutocrafterRecipe.ChanceResult> additionalResults = new ArrayList<>();

    private boolean handcraftable = false;

    private AutocrafterRecipeBuilder(ItemStack result) {
        this.result = result;
    }

    public static AutocrafterRecipeBuilder recipe(ItemStack result) {
        return new AutocrafterRecipeBuilder(result);
    }

    public AutocrafterRecipeBuilder resultChance(float chance) {
        this.resultChance = chance;
        return this;
    }


    public AutocrafterRecipeBuilder addAdditionalResult(ItemStack stack, float chance) {
        this.additionalResults.add(new AutocrafterRecipe.ChanceResult(stack, chance));
        return this;
    }

    public AutocrafterRecipeBuilder addIngredient(Ingredient ingredient, int count) {
        // Delegates with takesDamage false. The ItemLike and TagKey overloads wrap their argument
        // in an Ingredient and come through here, so they also never mark damage.
        return addIngredient(ingredient, count, false);
    }

    public AutocrafterRecipeBuilder addIngredient(Ingredient ingredient, int count, boolean takesDamage) {
        this.ingredients.add(ingredient);
        this.counts.add(count);
        this.takesDamage.add(takesDamage);
        return this;
    }

    public AutocrafterRecipeBuilder addIngredient(ItemLike item, int count) {
        return addIngredient(Ingredient.of(item), count);
    }

    public AutocrafterRecipeBuilder addIngredient(TagKey<Item> tag, int count) {
        return addIngredient(Ingredient.of(tag), count);
    }

    public AutocrafterRecipeBuilder craftingTime(int time) {
        this.craftingTime = time;
        return this;
    }

    public AutocrafterRecipeBuilder addUpgrade(Item upgrade) {
        this.requiredUpgrades.add(upgrade);
        return this;
    }

    public AutocrafterRecipeBuilder handcraftable() {
        this.handcraftable = true;
        return this;
    }

    public void save(RecipeOutput output, ResourceLocation id) {
        // The recipe always gets twelve slots. Unused slots stay Ingredient.EMPTY with count 0 and
        // damage false, and ingredients past the twelfth are not copied. With three ingredients,
        // slots 0 to 2 hold them and slots 3 to 11 stay empty.
        final int MAX_INGREDIENTS = 12;

        net.minecraft.core.NonNullList<Ingredient> ingredientList = net.minecraft.core.NonNullList.withSize(MAX_INGREDIENTS, Ingredient.EMPTY);
        int[] countArray = new int[MAX_INGREDIENTS];
        boolean[] damageFlags = new boolean[MAX_INGREDIENTS];

        for (int i = 0; i < Math.min(ingredients.size(), MAX_INGREDIENTS); i++) {
            ingredientList.set(i, ingredients.get(i));
            countArray[i] = counts.get(i);
            damageFlags[i] = takesDamage.get(i);
        }

        AutocrafterRecipe recipe = new AutocrafterRecipe(
                result,
                resultChance,
                ingredientList,
                countArray,
                damageFlags,
                craftingTime,
                requiredUpgrades,
                additionalResults,
                this.handcraftable
        );

        // null is passed for the advancement argument, so the recipe is saved without one.
        output.accept(id, recipe, null);
    }
}
