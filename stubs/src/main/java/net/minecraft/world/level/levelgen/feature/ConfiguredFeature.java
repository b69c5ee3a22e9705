// Stand-in for Minecraft's ConfiguredFeature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

// A feature with its configuration; as data: {"type": <feature id>, "config": <the feature's config codec>}.
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        ResourceLocation type = ResourceLocation.parse(o.get("type").getAsString());
        Feature feature = BuiltInRegistries.FEATURE.get(type);
        if (feature == null) throw new IllegalArgumentException("Unknown feature " + type);
        return new ConfiguredFeature(feature, (FeatureConfiguration) feature.configCodec().decode(o.get("config")));
    }, value -> {
        JsonObject json = new JsonObject();
        json.addProperty("type", BuiltInRegistries.FEATURE.getKey(value.feature()).toString());
        json.add("config", ((Codec) value.feature().configCodec()).encode(value.config()));
        return json;
    });

    // The feature placed with this configuration at the position.
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos pos) {
        return feature.place(new FeaturePlaceContext<>(level, random, pos, config));
    }
}
