// Stand-in for Minecraft's PlacedFeature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

// A configured feature with its placement; as data: {"feature": <configured feature id>, "placement": [...]}. The
// configured feature is looked up in the loaded ones (the host's data packs load them first).
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    @SuppressWarnings("unchecked")
    public static final com.mojang.serialization.Codec<PlacedFeature> DIRECT_CODEC = com.mojang.serialization.Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        Registry<ConfiguredFeature<?, ?>> configured = (Registry<ConfiguredFeature<?, ?>>) BuiltInRegistries.REGISTRY.get(Registries.CONFIGURED_FEATURE.location());
        if (configured == null) throw new IllegalStateException("No configured features are loaded");
        Holder<ConfiguredFeature<?, ?>> feature = configured.getHolderOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.parse(o.get("feature").getAsString())));
        return new PlacedFeature(feature, PlacementModifier.CODEC.listOf().decode(o.get("placement")));
    }, value -> {
        JsonObject json = new JsonObject();
        json.addProperty("feature", value.feature().unwrapKey().orElseThrow().location().toString());
        json.add("placement", PlacementModifier.CODEC.listOf().encode(value.placement()));
        return json;
    });

    // Runs the placement steps in order from the origin, then places the configured feature at each position they give.
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) positions = positions.flatMap(pos -> modifier.getPositions(random, pos));
        boolean placed = false;
        for (BlockPos pos : positions.toList()) placed |= feature.value().place(level, random, pos);
        return placed;
    }
}
