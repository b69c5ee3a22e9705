// Stand-in for Minecraft's Ingredient, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// Either a list of accepted items or one item tag, whose members come from the item registry.
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    // JSON form: {"item": id}, {"tag": id}, or a list of such entries (items only).
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::fromJson, Ingredient::toJson);
    // Network form: the matching items, so a tag arrives as the items it held on the sender.
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ItemStack[] stacks = ingredient.getItems();
                buf.writeVarInt(stacks.length);
                // Only each item's registry id is written, whereas Minecraft's codec sends whole
                // item stacks, so these bytes do not follow the game's layout.
                for (ItemStack stack : stacks) buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.getItem()));
            },
            buf -> {
                List<Item> list = new ArrayList<>();
                int n = buf.readVarInt();
                for (int i = 0; i < n; i++) list.add(BuiltInRegistries.ITEM.byId(buf.readVarInt()));
                return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
            });

    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        // Air is kept here, while Minecraft's of(ItemLike...) drops empty stacks: of(Items.AIR)
        // gives EMPTY there, but here it gives a one-item ingredient that isEmpty() reports as not
        // empty.
        for (ItemLike item : items) list.add(item.asItem());
        return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        List<Item> list = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) list.add(stack.getItem());
        }
        return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    public ItemStack[] getItems() {
        // A new array is built on every call, whereas Minecraft's Ingredient computes its stacks
        // once and caches them.
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : items) stacks.add(new ItemStack(item));
        if (tag != null) {
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) stacks.add(new ItemStack(holder.value()));
        }
        return stacks.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tag == null;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        return items.contains(stack.getItem()) || tag != null && stack.is(tag);
    }

    private static Ingredient fromJson(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(itemFromJson(e.getAsJsonObject()));
            return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("tag")) return of(TagKey.create(Registries.ITEM, ResourceLocation.parse(object.get("tag").getAsString())));
        return new Ingredient(List.of(itemFromJson(object)), null);
    }

    private static Item itemFromJson(JsonObject object) {
        ResourceLocation id = ResourceLocation.parse(object.get("item").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new JsonParseException("Unknown item: " + id);
        return BuiltInRegistries.ITEM.get(id);
    }

    private static JsonElement toJson(Ingredient ingredient) {
        if (ingredient.tag != null) {
            JsonObject object = new JsonObject();
            object.addProperty("tag", ingredient.tag.location().toString());
            return object;
        }
        JsonArray array = new JsonArray();
        for (Item item : ingredient.items) {
            JsonObject object = new JsonObject();
            object.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString());
            array.add(object);
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && items.equals(other.items) && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(items, tag);
    }
}
