/*
 * Puts one stonecutting recipe, raw copper to two copper ingots, into the recipe manager and has a
 * player join so that JEI registers the plugin. It then reads the registration record: the
 * category, its recipes, the three autocrafter tiers as catalysts in tier order, and the GUI
 * handlers. Last, it lets the category lay the copper recipe out and checks for one input slot and
 * one output slot.
 */
package com.zenlatec.simplelogistics.content.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterScreen;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.PluginRegistration;
import mezz.jei.library.RecipeLayout;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.neoforged.fml.loading.host.CompatHost;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class SimpleLogisticsJeiPluginTest {

    @Test
    void joiningAWorldRegistersTheCategoryItsRecipesAndTheAutocrafterCatalysts() {
        TestHost.load();
        // The recipe goes in before the join, so it is already converted when JEI collects the
        // category's recipes.
        ServerHost.server.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("copper"),
                new StonecutterRecipe(Ingredient.of(Items.RAW_COPPER), new ItemStack(Items.COPPER_INGOT, 2)))));
        // JEI loads its plugins as the client joins a world.
        if (Network.localPlayer != null) ServerHost.logout(Network.localPlayer);
        TestHost.player("JeiViewer");
        PluginRegistration jei = CompatHost.jei;

        // The autocrafter category must be the first category registered.
        AutocrafterRecipeCategory category = assertInstanceOf(AutocrafterRecipeCategory.class, jei.categories.getFirst());
        List<Object> recipes = jei.recipes.get(AutocrafterRecipeCategory.RECIPE_TYPE);
        // Finds the converted copper recipe among all registered recipes; orElseThrow fails the
        // test if it is missing.
        AutocrafterRecipe copper = (AutocrafterRecipe) recipes.stream()
                .filter(r -> ((AutocrafterRecipe) r).getResult().is(Items.COPPER_INGOT)).findFirst().orElseThrow();
        assertEquals(List.of(ModBlocks.AUTOCRAFTER_1.get().asItem(), ModBlocks.AUTOCRAFTER_2.get().asItem(), ModBlocks.AUTOCRAFTER_3.get().asItem()),
                jei.catalysts.get(AutocrafterRecipeCategory.RECIPE_TYPE).stream().map(ItemStack::getItem).toList());
        assertTrue(jei.guiHandlers.containsKey(InventoryScreen.class) && jei.guiHandlers.containsKey(PipeFilterScreen.class));

        // The category lays the recipe out: the raw copper in, two ingots out.
        RecipeLayout layout = new RecipeLayout();
        // The recipe layout is built with null as the third argument.
        category.setRecipe(layout, copper, null);
        assertTrue(layout.slots.stream().anyMatch(s -> s.role == RecipeIngredientRole.INPUT && s.stacks.getFirst().is(Items.RAW_COPPER)));
        // The output slot's stack keeps the stonecutter's count of 2.
        assertTrue(layout.slots.stream().anyMatch(s -> s.role == RecipeIngredientRole.OUTPUT && s.stacks.getFirst().getCount() == 2));
    }
}
