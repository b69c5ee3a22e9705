// Stand-in for Minecraft's NumberProvider, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.providers.number;

import com.google.gson.JsonElement;

// A number in a loot table, as written in the table's JSON.
public interface NumberProvider {
    JsonElement toJson();
}
