// Stand-in for Minecraft's ShapedRecipeBuilder, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final ItemLike result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, ItemLike> key = new LinkedHashMap<>();
    private final Map<String, JsonObject> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result;
        this.count = count;
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) {
        return shaped(category, result, 1);
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    /**
     * This stub does not reject the space symbol; Minecraft reserves space for empty slots and
     * refuses to define it.
     */
    public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
        if (key.containsKey(symbol)) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        key.put(symbol, item);
        return this;
    }

    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.getFirst().length()) throw new IllegalArgumentException("Pattern must be the same width on every line!");
        rows.add(row);
        return this;
    }

    // The criteria only check that the recipe can be unlocked; no advancement file is written.
    public ShapedRecipeBuilder unlockedBy(String name, JsonObject criterion) {
        criteria.put(name, criterion);
        return this;
    }

    // Saved under the result item's id.
    public void save(RecipeOutput output) {
        String id = RecipeProvider.id(result).toString();
        // There is no check that any pattern row was given, so a recipe with no rows still saves;
        // Minecraft fails on it.
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        JsonObject keyJson = new JsonObject();
        for (Map.Entry<Character, ItemLike> e : key.entrySet()) {
            if (rows.stream().noneMatch(r -> r.indexOf(e.getKey()) >= 0)) throw new IllegalStateException("Ingredient '" + e.getKey() + "' is defined but not used in pattern of " + id);
            keyJson.add(String.valueOf(e.getKey()), RecipeProvider.ingredient(e.getValue()));
        }
        JsonArray pattern = new JsonArray();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (c != ' ' && !key.containsKey(c)) throw new IllegalStateException("Pattern in recipe " + id + " uses undefined symbol '" + c + "'");
            }
            pattern.add(row);
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", category.bookCategory);
        json.add("key", keyJson);
        json.add("pattern", pattern);
        json.add("result", RecipeProvider.result(result, count));
        output.accept(RecipeProvider.id(result), json);
    }
}
