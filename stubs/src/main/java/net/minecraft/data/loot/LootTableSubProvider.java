// Stand-in for Minecraft's LootTableSubProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;

// Hands each loot table it makes, as written in its JSON file, to the output under its id.
public interface LootTableSubProvider {
    void generate(BiConsumer<ResourceLocation, JsonObject> output);
}
