// Stand-in for Minecraft's PlacedFeature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;

import com.google.gson.JsonObject;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

// A configured feature with its placement; as data: {"feature": <configured feature id>, "placement": [...]}.
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    public static final com.mojang.serialization.Codec<PlacedFeature> DIRECT_CODEC = com.mojang.serialization.Codec.of(json -> {
        throw new UnsupportedOperationException("the stand-in does not read placed features");
    }, value -> {
        JsonObject json = new JsonObject();
        json.addProperty("feature", value.feature().unwrapKey().orElseThrow().location().toString());
        json.add("placement", PlacementModifier.CODEC.listOf().encode(value.placement()));
        return json;
    });
}
