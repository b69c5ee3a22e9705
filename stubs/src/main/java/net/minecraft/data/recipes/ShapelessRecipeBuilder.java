// Stand-in for Minecraft's ShapelessRecipeBuilder, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder {
    private final RecipeCategory category;
    private final ItemLike result;
    private final JsonArray ingredients = new JsonArray();
    private final Map<String, JsonObject> criteria = new LinkedHashMap<>();

    private ShapelessRecipeBuilder(RecipeCategory category, ItemLike result) {
        this.category = category;
        this.result = result;
    }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result) {
        return new ShapelessRecipeBuilder(category, result);
    }

    public ShapelessRecipeBuilder requires(ItemLike item) {
        ingredients.add(RecipeProvider.ingredient(item));
        return this;
    }

    // The criteria only check that the recipe can be unlocked; no advancement file is written.
    public ShapelessRecipeBuilder unlockedBy(String name, JsonObject criterion) {
        criteria.put(name, criterion);
        return this;
    }

    // Saved under the result item's id.
    public void save(RecipeOutput output) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + RecipeProvider.id(result));
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shapeless");
        json.addProperty("category", category.bookCategory);
        json.add("ingredients", ingredients);
        json.add("result", RecipeProvider.result(result, 1));
        output.accept(RecipeProvider.id(result), json);
    }
}
