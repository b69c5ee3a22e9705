/*
 * Checks where autocrafter recipes come from. A reload with no extra recipes leaves only the mod's
 * own recipe files, which AutocrafterRecipeCache serves by result item. A second reload, given a
 * crafting recipe and a stonecutting recipe, adds converted entries next to those files. A third
 * reload without them removes them again. The nested Shapeless record gives a minimal shapeless
 * CraftingRecipe for that second reload.
 */
package com.zenlatec.simplelogistics.content.autocrafter.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;
import com.zenlatec.simplelogistics.core.registry.ModRecipeTypes;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class AutocrafterRecipeLoadingTest {

    @Test
    void theModsRecipeFilesAndGivenRecipesBecomeAutocrafterRecipes() {
        TestHost.load();
        ServerHost.reload(List.of());
        // The data files, read through the serializer's codec with its defaults.
        assertEquals(17, ServerHost.server.getRecipeManager().getAllRecipesFor(ModRecipeTypes.AUTOCRAFTER_TYPE.get()).size());
        // getRecipeFor looks a recipe up by its result item; here the result is the tier-2
        // autocrafter, whose first ingredient is a tier-1 autocrafter.
        AutocrafterRecipe tier2 = AutocrafterRecipeCache.getRecipeFor(ModBlocks.AUTOCRAFTER_2.get().asItem());
        assertEquals(200, tier2.getBaseCraftingSpeed());
        // getCountFor takes an ingredient index, so the third ingredient slot of this recipe needs
        // 5 items.
        assertEquals(5, tier2.getCountFor(2));
        assertTrue(tier2.getIngredients().get(0).test(new ItemStack(ModBlocks.AUTOCRAFTER_1.get())));
        AutocrafterRecipe gunpowder = AutocrafterRecipeCache.getRecipeFor(Items.GUNPOWDER);
        assertEquals(60, gunpowder.getBaseCraftingSpeed());
        // The recipe file marks gunpowder as not handcraftable, and its second ingredient slot
        // accepts charcoal.
        assertFalse(gunpowder.isHandcraftable());
        assertTrue(gunpowder.getIngredients().get(1).test(new ItemStack(Items.CHARCOAL)));

        // A crafting recipe (its two paper ingredients merge into one slot of 2) and a stonecutting recipe that a
        // data pack adds become autocrafter recipes on the reload's sync.
        ServerHost.reload(List.of(new RecipeHolder<>(ResourceLocation.parse("test:book"), new Shapeless(new ItemStack(Items.ENCHANTED_BOOK),
                        Ingredient.of(Items.PAPER), Ingredient.of(Items.PAPER), Ingredient.of(Items.LAPIS_LAZULI))),
                new RecipeHolder<>(ResourceLocation.parse("test:quartz"), new StonecutterRecipe(Ingredient.of(Items.QUARTZ), new ItemStack(Items.EMERALD, 2)))));
        AutocrafterRecipe book = AutocrafterRecipeCache.getRecipeFor(Items.ENCHANTED_BOOK);
        // Three given ingredients become two slots: both paper ingredients fold into index 0 with
        // a count of 2, and the lapis moves up to index 1 with a count of 1.
        assertEquals(2, book.getCountFor(0));
        assertEquals(1, book.getCountFor(1));
        // A converted crafting recipe gets a speed of 60, the same speed as the gunpowder recipe
        // read from its file.
        assertEquals(60, book.getBaseCraftingSpeed());
        // The stonecutting result keeps its stack count of 2 through the conversion.
        assertEquals(2, AutocrafterRecipeCache.getRecipeFor(Items.EMERALD).getResult().getCount());
        // Recipes from the mod's own files stay in the cache next to the added ones.
        assertEquals(ModItems.IRON_GEAR.get(), AutocrafterRecipeCache.getRecipeFor(ModItems.IRON_GEAR.get()).getResult().getItem());

        // The next reload without them drops them again.
        ServerHost.reload(List.of());
        // With no recipe producing emerald left, getRecipeFor returns null.
        assertNull(AutocrafterRecipeCache.getRecipeFor(Items.EMERALD));
    }

    /** A shapeless crafting recipe, as a data pack would give one. */
    private record Shapeless(ItemStack result, Ingredient... ingredients) implements CraftingRecipe {
        @Override
        public boolean matches(CraftingInput input, Level level) {
            return false;
        }

        @Override
        public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
            // assemble returns a copy, so a caller that changes it leaves the stored result
            // untouched; getResultItem below hands out the stored stack itself.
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
        public NonNullList<Ingredient> getIngredients() {
            // Builds a new list on every call, in the order the ingredients were given: for the
            // book that is paper, paper, lapis.
            NonNullList<Ingredient> list = NonNullList.create();
            list.addAll(List.of(ingredients));
            return list;
        }

        @Override
        public RecipeSerializer<?> getSerializer() {
            return null;
        }
    }
}
