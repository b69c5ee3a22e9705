// Stand-in for Minecraft's LootItem, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootItem {
    public static Builder lootTableItem(ItemLike item) { return new Builder(item); }

    // A pool entry giving one item, with the functions applied to it in order.
    public static class Builder {
        private final ItemLike item;
        private final JsonArray functions = new JsonArray();

        private Builder(ItemLike item) {
            this.item = item;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("type", "minecraft:item");
            json.addProperty("name", String.valueOf(BuiltInRegistries.ITEM.getKey(item.asItem())));
            if (!functions.isEmpty()) json.add("functions", functions);
            return json;
        }
    }
}
