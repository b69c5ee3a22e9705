/*
 * Feeds one Farmer's Delight cooking pot recipe and one cutting board recipe into the recipe
 * manager, rebuilds the autocrafter cache from it, and checks how each was converted. It looks at
 * the order of the ingredient slots, the extra outputs, the crafting speed and the Farmer's
 * Delight block that each needs as an upgrade.
 */
package com.zenlatec.simplelogistics.content.compat.farmersdelight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.RecipeConverter;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipe;
import vectorwing.farmersdelight.common.crafting.ingredient.ChanceResult;

class FarmersDelightCompatTest {

    @Test
    void cookingPotAndCuttingBoardRecipesBecomeAutocrafterRecipes() {
        TestHost.load();
        // Raw iron and coal take indices 0 and 1, so the container given next must land at index
        // 2.
        NonNullList<Ingredient> cooked = NonNullList.create();
        cooked.add(Ingredient.of(Items.RAW_IRON));
        cooked.add(Ingredient.of(Items.COAL));
        RecipeManager manager = ServerHost.server.getRecipeManager();
        manager.replaceRecipes(List.of(
                new RecipeHolder<>(id("cooking/iron"), new CookingPotRecipe(cooked, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.PAPER))),
                new RecipeHolder<>(id("cutting/gold"), new CuttingBoardRecipe(Ingredient.of(Items.GOLD_INGOT), Ingredient.of(Items.STICK),
                        List.of(new ChanceResult(new ItemStack(Items.GOLD_NUGGET, 9), 1f), new ChanceResult(new ItemStack(Items.RAW_GOLD), 0.1f))))));
        // Rebuilds the cache from the manager after its recipes were replaced.
        RecipeConverter.reloadCache(manager);

        // Cooking: the ingredients, then the container, which the meal is served in and which does not come
        // back; the stove is the upgrade.
        AutocrafterRecipe cooking = AutocrafterRecipeCache.getRecipeFor(Items.IRON_INGOT);
        assertTrue(cooking.getIngredients().get(2).test(new ItemStack(Items.PAPER)));
        assertTrue(cooking.getAdditionalResults().isEmpty());
        // The cooking recipe gets a speed of 200, while the cutting recipe below gets 40.
        assertEquals(200, cooking.getBaseCraftingSpeed());
        assertEquals(List.of(BuiltInRegistries.ITEM.get(id("stove"))), cooking.getRequiredUpgrades());

        // Cutting: the input, then the tool, which takes damage; FD's chance outputs are kept.
        AutocrafterRecipe cutting = AutocrafterRecipeCache.getRecipeFor(Items.GOLD_NUGGET);
        assertTrue(cutting.getIngredients().get(1).test(new ItemStack(Items.STICK)));
        // The full-chance stack of 9 nuggets is the result, which is why the lookup above goes by
        // gold nugget; raw gold at 0.1 is the first additional result.
        assertEquals(0.1f, cutting.getAdditionalResults().getFirst().chance());
        assertEquals(40, cutting.getBaseCraftingSpeed());
        assertEquals(List.of(BuiltInRegistries.ITEM.get(id("cutting_board"))), cutting.getRequiredUpgrades());
    }

    private static ResourceLocation id(String path) {
        // Builds an id in the farmersdelight namespace, used both for recipe ids and for registry
        // lookups of the stove and cutting board.
        return ResourceLocation.fromNamespaceAndPath("farmersdelight", path);
    }
}
