// Stand-in for Minecraft's ShapedRecipe and its serializer "minecraft:crafting_shaped", written so that the host reads
// the shaped crafting recipes of the data files, which the mod's autocrafter recipe converter turns into its own
// recipes; not the real code. The book category and group are not kept.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private static final RecipeSerializer<ShapedRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public MapCodec<ShapedRecipe> codec() {
            return new MapCodec<>() {
                // The pattern's rows, each symbol of which the key names (a space is an empty cell), and the result.
                @Override
                public ShapedRecipe decode(JsonObject json) {
                    // Minecraft also rejects an empty pattern, a pattern wider or taller than
                    // three, a key entry for the space and key symbols the pattern never uses, but
                    // none of these are checked here.
                    List<String> pattern = new ArrayList<>();
                    for (JsonElement row : json.getAsJsonArray("pattern")) pattern.add(row.getAsString());
                    Map<Character, Ingredient> key = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
                        if (e.getKey().length() != 1) throw new JsonParseException("A key symbol is one character, not '" + e.getKey() + "'");
                        key.put(e.getKey().charAt(0), Ingredient.CODEC.decode(e.getValue()));
                    }
                    return new ShapedRecipe(pattern, key, ItemStack.CODEC.decode(json.get("result")));
                }

                @Override
                public void encode(ShapedRecipe recipe, JsonObject json) {
                    JsonObject key = new JsonObject();
                    recipe.key.forEach((symbol, ingredient) -> key.add(String.valueOf(symbol), Ingredient.CODEC.encode(ingredient)));
                    JsonArray pattern = new JsonArray();
                    recipe.pattern.forEach(pattern::add);
                    json.add("key", key);
                    json.add("pattern", pattern);
                    json.add("result", ItemStack.CODEC.encode(recipe.result));
                }
            };
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            // Minecraft's stream codec sends width, height and one ingredient per cell, plus
            // group, category and notification flag, rather than rows and key, so the byte layouts
            // differ.
            return StreamCodec.of((buf, recipe) -> {
                buf.writeCollection(recipe.pattern, (b, row) -> b.writeUtf(row));
                buf.writeVarInt(recipe.key.size());
                recipe.key.forEach((symbol, ingredient) -> {
                    buf.writeVarInt(symbol);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                });
                ItemStack.STREAM_CODEC.encode(buf, recipe.result);
            }, buf -> {
                List<String> pattern = buf.readList(b -> b.readUtf());
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                for (int i = buf.readVarInt(); i > 0; i--) key.put((char) buf.readVarInt(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipe(pattern, key, ItemStack.STREAM_CODEC.decode(buf));
            });
        }
    };

    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final ItemStack result;
    private final int width;
    private final int height;
    // The pattern's cells, row by row; an empty cell is Ingredient.EMPTY.
    private final NonNullList<Ingredient> ingredients;

    public ShapedRecipe(List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
        this.pattern = List.copyOf(pattern);
        this.key = key;
        this.result = result;
        this.height = pattern.size();
        // Rows are kept as written, while Minecraft first trims blank outer rows and columns: ["
        // ", " A "] is 3 by 2 here, so canCraftInDimensions(1, 1) is false, but in the game it is
        // 1 by 1.
        this.width = pattern.isEmpty() ? 0 : pattern.getFirst().length();
        this.ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = pattern.get(y);
            if (row.length() != width) throw new JsonParseException("The pattern's rows differ in width: " + pattern);
            for (int x = 0; x < width; x++) {
                char symbol = row.charAt(x);
                if (symbol == ' ') continue;
                if (!key.containsKey(symbol)) throw new JsonParseException("No key for the pattern's symbol '" + symbol + "'");
                ingredients.set(y * width + x, key.get(symbol));
            }
        }
    }

    /** Registers the serializer "minecraft:crafting_shaped"; the host does it once, as the game loads. */
    public static void registerSerializer() {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.fromNamespaceAndPath("minecraft", "crafting_shaped"), SERIALIZER);
    }

    // The host has no crafting grid (see CraftingInput), so nothing matches a grid against the pattern.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        throw new UnsupportedOperationException("the host has no crafting grid");
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
