// Stand-in for NeoForge's BiomeModifier, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;

public interface BiomeModifier {
    // As data: {"type": "neoforge:add_features", "biomes": <holder set>, "features": <holder set>, "step": <step>}.
    Codec<BiomeModifier> DIRECT_CODEC = Codec.of(json -> {
        throw new UnsupportedOperationException("the stand-in does not read biome modifiers");
    }, modifier -> {
        BiomeModifiers.AddFeaturesBiomeModifier add = (BiomeModifiers.AddFeaturesBiomeModifier) modifier;
        JsonObject json = new JsonObject();
        json.addProperty("type", "neoforge:add_features");
        json.add("biomes", holderSet(add.biomes()));
        json.add("features", holderSet(add.features()));
        json.addProperty("step", add.step().name().toLowerCase());
        return json;
    });

    // A tag as "#id", one entry as its id, several as a list of ids.
    private static JsonElement holderSet(HolderSet<?> set) {
        if (set instanceof HolderSet.Named<?> named) return new com.google.gson.JsonPrimitive("#" + named.key().location());
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (Holder<?> holder : set) ids.add(holder.unwrapKey().orElseThrow().location().toString());
        return ids.size() == 1 ? ids.get(0) : ids;
    }
}
