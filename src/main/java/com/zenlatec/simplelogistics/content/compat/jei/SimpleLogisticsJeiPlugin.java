/*
 * Plugs the mod into JEI. It adds the autocrafter category and fills it from
 * AutocrafterRecipeCache after rebuilding that cache from the client level's recipe manager. It
 * then lists the three autocrafter blocks as catalysts. Finally it reports screen rectangles that
 * JEI must keep its overlay out of: the player crafting widget on the inventory screen, and the
 * tabs around the pipe filter screen.
 */
package com.zenlatec.simplelogistics.content.compat.jei;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.RecipeConverter;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterScreen;
import com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingState;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

@JeiPlugin
public class SimpleLogisticsJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        // This identifier is what JEI uses to tell this plugin apart from others.
        return ResourceLocation.fromNamespaceAndPath("simplelogistics", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new AutocrafterRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // This relies on Minecraft.getInstance().level being set at the moment JEI registers
        // recipes.
        RecipeManager recipeManager = Minecraft.getInstance().level.getRecipeManager();
        // The cache is rebuilt first, so getAllRecipes reflects the recipe manager that was just
        // read.
        RecipeConverter.reloadCache(recipeManager);
        List<AutocrafterRecipe> allRecipes = AutocrafterRecipeCache.getAllRecipes();
        registration.addRecipes(AutocrafterRecipeCategory.RECIPE_TYPE, allRecipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Each of the three autocrafter tiers shows this category when looked up in JEI.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.AUTOCRAFTER_1.get()), AutocrafterRecipeCategory.RECIPE_TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.AUTOCRAFTER_2.get()), AutocrafterRecipeCategory.RECIPE_TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.AUTOCRAFTER_3.get()), AutocrafterRecipeCategory.RECIPE_TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        //handler para widget de crafteo de jugador
        registration.addGuiContainerHandler(InventoryScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(InventoryScreen containerScreen) {
                var overlay = PlayerCraftingState.getWidget();

                // A hidden widget returns an empty list, so JEI may draw over that space again.
                if(overlay.isVisible()) {
                    return List.of(overlay.getBounds());
                } else {
                    return List.of();
                }
            }
        });

        //añadir handler para las pestañas de pipefilterscreen
        registration.addGuiContainerHandler(PipeFilterScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(PipeFilterScreen containerScreen) {
                // Calculamos dinámicamente las coordenadas de la pantalla
                int guiWidth = 200;
                // The panel is assumed to be 200x159 and centred on screen. For example, a width
                // of 480 gives left=140, so the sidebar spans x 122 to 140.
                int guiHeight = 159;
                int left = (containerScreen.width - guiWidth) / 2;
                int top = (containerScreen.height - guiHeight) / 2;

                // Barrera lateral para las pestañas de la izquierda
                Rect2i sidebarArea = new Rect2i(left - 18, top, 18, guiHeight);

                // Barrera superior para las pestañas de arriba
                Rect2i topTabsArea = new Rect2i(left, top - 20, 60, 20);

                // The top strip is 20 pixels tall above the first 60 pixels of the panel's top
                // edge.
                return List.of(sidebarArea, topTabsArea);
            }
        });
    }
}
