// Stand-in for Minecraft's ShapelessRecipe and its serializer "minecraft:crafting_shapeless", written so that the host
// reads the shapeless crafting recipes of the data files, which the mod's autocrafter recipe converter turns into its
// own recipes; not the real code. The book category and group are not kept.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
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

public class ShapelessRecipe implements CraftingRecipe {
    private static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public MapCodec<ShapelessRecipe> codec() {
            return new MapCodec<>() {
                @Override
                public ShapelessRecipe decode(JsonObject json) {
                    return new ShapelessRecipe(Ingredient.CODEC.listOf().decode(json.get("ingredients")), ItemStack.CODEC.decode(json.get("result")));
                }

                @Override
                public void encode(ShapelessRecipe recipe, JsonObject json) {
                    json.add("ingredients", Ingredient.CODEC.listOf().encode(recipe.ingredients));
                    json.add("result", ItemStack.CODEC.encode(recipe.result));
                }
            };
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() {
            return StreamCodec.of((buf, recipe) -> {
                buf.writeVarInt(recipe.ingredients.size());
                for (Ingredient ingredient : recipe.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                ItemStack.STREAM_CODEC.encode(buf, recipe.result);
            }, buf -> {
                List<Ingredient> ingredients = new ArrayList<>();
                for (int i = buf.readVarInt(); i > 0; i--) ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapelessRecipe(ingredients, ItemStack.STREAM_CODEC.decode(buf));
            });
        }
    };

    private final NonNullList<Ingredient> ingredients = NonNullList.create();
    private final ItemStack result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients.addAll(ingredients);
        this.result = result;
    }

    /** Registers the serializer "minecraft:crafting_shapeless"; the host does it once, as the game loads. */
    public static void registerSerializer() {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.fromNamespaceAndPath("minecraft", "crafting_shapeless"), SERIALIZER);
    }

    // The host has no crafting grid (see CraftingInput), so nothing matches a grid against the ingredients.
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
        return width * height >= ingredients.size();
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
