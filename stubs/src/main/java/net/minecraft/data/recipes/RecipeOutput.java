// Stand-in for Minecraft's RecipeOutput, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;

public interface RecipeOutput {
    // Takes one recipe as written in its JSON file.
    void accept(ResourceLocation id, JsonObject recipe);

    // A recipe object is written by its serializer's codec. No advancement file is written.
    default void accept(ResourceLocation id, Recipe<?> recipe, JsonObject advancement) {
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer())));
        encode(recipe.getSerializer(), recipe, json);
        accept(id, json);
    }

    @SuppressWarnings("unchecked")
    private static <R extends Recipe<?>> void encode(RecipeSerializer<R> serializer, Recipe<?> recipe, JsonObject json) {
        serializer.codec().encode((R) recipe, json);
    }
}
