// Stand-in for Minecraft's LootTable, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LootTable {
    public static Builder lootTable() { return new Builder(); }

    // A table as written in its JSON file: its pools, in order (none for a table that drops nothing).
    public static class Builder {
        private final JsonArray pools = new JsonArray();

        public Builder withPool(JsonObject pool) {
            pools.add(pool);
            return this;
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("type", "minecraft:block");
            if (!pools.isEmpty()) json.add("pools", pools);
            return json;
        }
    }
}
