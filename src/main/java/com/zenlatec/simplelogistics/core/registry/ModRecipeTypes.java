/*
 * Registers the autocrafter recipe serializer and recipe type under the simplelogistics namespace
 * through two deferred registers. Neither takes effect until register attaches both registers to
 * the mod event bus.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipeTypes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "simplelogistics");
    public static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "simplelogistics");

    /**
     * The serializer is a shared singleton, and this supplier resolves only after registry
     * registration has run.
     */
    public static final Supplier<RecipeSerializer<AutocrafterRecipe>> AUTOCRAFTER_SERIALIZER = SERIALIZERS.register("autocrafter", () -> AutocrafterRecipe.Serializer.INSTANCE);
    /**
     * An anonymous RecipeType whose toString returns its registry path, so logs and debug output
     * show a readable name.
     */
    public static final Supplier<RecipeType<AutocrafterRecipe>> AUTOCRAFTER_TYPE = TYPES.register("autocrafter", () -> new RecipeType<AutocrafterRecipe>() {
        @Override
        public String toString() {
            return "autocrafter";
        }
    });

    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
        TYPES.register(eventBus);
    }
}
