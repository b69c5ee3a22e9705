// Stand-in for Minecraft's cooking recipes (smelting, blasting, smoking: AbstractCookingRecipe and its serializers),
// written so that the host reads the cooking recipes of the data files, which the mod's "smelting:" filter
// attribute looks up by type; not the real code. One class serves the three types; time and experience are not kept.
package net.minecraft.world.item.crafting;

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

/**
 * This class is concrete here, though Minecraft's class is abstract with one subclass per cooking
 * type; the group and book category are dropped as well.
 */
public class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final RecipeType<?> type;
    private final RecipeSerializer<?> serializer;
    private final Ingredient ingredient;
    private final ItemStack result;

    public AbstractCookingRecipe(RecipeType<?> type, RecipeSerializer<?> serializer, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.serializer = serializer;
        this.ingredient = ingredient;
        this.result = result;
    }

    /** Registers the serializers "minecraft:smelting", "minecraft:blasting" and "minecraft:smoking"; the host does it once, as the game loads. */
    public static void registerSerializers() {
        // Minecraft also has a fourth cooking serializer, "minecraft:campfire_cooking", which this
        // stub does not register.
        serializer("smelting", RecipeType.SMELTING);
        serializer("blasting", RecipeType.BLASTING);
        serializer("smoking", RecipeType.SMOKING);
    }

    private static void serializer(String name, RecipeType<?> type) {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.fromNamespaceAndPath("minecraft", name), new RecipeSerializer<AbstractCookingRecipe>() {
            private final RecipeSerializer<AbstractCookingRecipe> self = this;

            @Override
            public MapCodec<AbstractCookingRecipe> codec() {
                return new MapCodec<>() {
                    @Override
                    public AbstractCookingRecipe decode(JsonObject json) {
                        return new AbstractCookingRecipe(type, self, Ingredient.CODEC.decode(json.get("ingredient")), ItemStack.CODEC.decode(json.get("result")));
                    }

                    @Override
                    public void encode(AbstractCookingRecipe recipe, JsonObject json) {
                        json.add("ingredient", Ingredient.CODEC.encode(recipe.ingredient));
                        json.add("result", ItemStack.CODEC.encode(recipe.result));
                    }
                };
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, AbstractCookingRecipe> streamCodec() {
                // Only the ingredient and the result go over the network, whereas Minecraft's
                // stream codec also sends the group, category, experience and cooking time, so the
                // byte layouts differ.
                return StreamCodec.of((buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredient);
                    ItemStack.STREAM_CODEC.encode(buf, recipe.result);
                }, buf -> new AbstractCookingRecipe(type, self, Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStack.STREAM_CODEC.decode(buf)));
            }
        });
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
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
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(ingredient);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return serializer;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }
}
