// Stand-in for NeoForge's BiomeModifier, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public interface BiomeModifier {
    // As data: {"type": "neoforge:add_features", "biomes": <holder set>, "features": <holder set>, "step": <step>}. The
    // stand-in has no biome registry, so the biomes are read as a tag ("#id") alone; the features are looked up in the
    // loaded placed features (the host's data packs load them first).
    @SuppressWarnings("unchecked")
    Codec<BiomeModifier> DIRECT_CODEC = Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        if (!o.get("type").getAsString().equals("neoforge:add_features")) throw new IllegalArgumentException("Unknown biome modifier type " + o.get("type"));
        String biomes = o.get("biomes").getAsString();
        if (!biomes.startsWith("#")) throw new IllegalArgumentException("The stand-in has no biome registry; biomes must be a tag: " + biomes);
        Registry<PlacedFeature> placed = (Registry<PlacedFeature>) BuiltInRegistries.REGISTRY.get(Registries.PLACED_FEATURE.location());
        if (placed == null) throw new IllegalStateException("No placed features are loaded");
        JsonElement ids = o.get("features");
        List<Holder<PlacedFeature>> features = new ArrayList<>();
        for (JsonElement id : ids.isJsonArray() ? ids.getAsJsonArray().asList() : List.of(ids)) {
            features.add(placed.getHolderOrThrow(ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.parse(id.getAsString()))));
        }
        return new BiomeModifiers.AddFeaturesBiomeModifier(HolderSet.emptyNamed(TagKey.create(Registries.BIOME, ResourceLocation.parse(biomes.substring(1)))),
                HolderSet.direct(features.toArray(Holder[]::new)), GenerationStep.Decoration.valueOf(o.get("step").getAsString().toUpperCase()));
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
