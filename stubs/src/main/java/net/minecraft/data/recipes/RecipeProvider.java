// Stand-in for Minecraft's RecipeProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

// Writes data/<namespace>/recipe/<path>.json for each recipe buildRecipes saves; an id saved twice fails.
public abstract class RecipeProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.registries = registries;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(provider -> {
            Map<ResourceLocation, JsonObject> recipes = new LinkedHashMap<>();
            buildRecipes((id, json) -> {
                if (recipes.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate recipe " + id);
            });
            return CompletableFuture.allOf(recipes.entrySet().stream()
                    .map(e -> DataProvider.saveStable(output, e.getValue(), pathProvider.json(e.getKey())))
                    .toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Recipes";
    }

    // The unlock criterion "has this item in the inventory", as written in an advancement.
    protected static JsonObject has(ItemLike item) {
        JsonObject predicate = new JsonObject();
        predicate.addProperty("items", id(item).toString());
        JsonArray items = new JsonArray();
        items.add(predicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", items);
        JsonObject criterion = new JsonObject();
        criterion.addProperty("trigger", "minecraft:inventory_changed");
        criterion.add("conditions", conditions);
        return criterion;
    }

    /**
     * The category is ignored, so no cooking book category is written; Minecraft writes one into
     * each cooking recipe.
     */
    protected static void oreSmelting(RecipeOutput output, List<ItemLike> ingredients, RecipeCategory category, ItemLike result, float experience, int cookingTime, String group) {
        oreCooking(output, "smelting", ingredients, result, experience, cookingTime, group);
    }

    protected static void oreBlasting(RecipeOutput output, List<ItemLike> ingredients, RecipeCategory category, ItemLike result, float experience, int cookingTime, String group) {
        oreCooking(output, "blasting", ingredients, result, experience, cookingTime, group);
    }

    // One recipe per ingredient, named <result>_from_<type>_<ingredient> in the result's namespace.
    private static void oreCooking(RecipeOutput output, String type, List<ItemLike> ingredients, ItemLike result, float experience, int cookingTime, String group) {
        for (ItemLike ingredient : ingredients) {
            JsonObject json = new JsonObject();
            json.addProperty("type", "minecraft:" + type);
            json.addProperty("group", group);
            json.add("ingredient", ingredient(ingredient));
            json.add("result", result(result, 1));
            json.addProperty("experience", experience);
            json.addProperty("cookingtime", cookingTime);
            ResourceLocation resultId = id(result);
            output.accept(ResourceLocation.fromNamespaceAndPath(resultId.getNamespace(),
                    resultId.getPath() + "_from_" + type + "_" + id(ingredient).getPath()), json);
        }
    }

    static ResourceLocation id(ItemLike item) {
        return BuiltInRegistries.ITEM.getKey(item.asItem());
    }

    static JsonObject ingredient(ItemLike item) {
        JsonObject json = new JsonObject();
        json.addProperty("item", id(item).toString());
        return json;
    }

    static JsonObject result(ItemLike item, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("count", count);
        json.addProperty("id", id(item).toString());
        return json;
    }
}
