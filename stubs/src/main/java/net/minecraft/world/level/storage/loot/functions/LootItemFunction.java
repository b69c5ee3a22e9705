// Stand-in for Minecraft's LootItemFunction, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonObject;

public interface LootItemFunction {
    // Makes the function as written in a loot table's JSON.
    @FunctionalInterface
    interface Builder {
        JsonObject build();
    }
}
