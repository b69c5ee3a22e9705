package com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen;

import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * The placed features that ModBiomeModifiers adds to biomes: the overworld and nether surface
 * ore patches and the underground sulfur ore.
 */
public class ModPlacedFeatures {

    public static final ResourceKey<PlacedFeature> SURFACE_ORE_PLACED_KEY = registerKey("surface_ore_placed");
    public static final ResourceKey<PlacedFeature> NETHER_SURFACE_ORE_PLACED_KEY = registerKey("nether_surface_ore_placed");
    public static final ResourceKey<PlacedFeature> SULFUR_ORE_PLACED_KEY = registerKey("sulfur_ore_placed");

    /**
     * The surface ore feature gates its own rarity and finds the surface, so it is only spread in
     * the chunk; the Nether one starts at a height within the Nether's floor and roof. Sulfur is
     * a common underground ore.
     */
    public static void bootstrap(BootstrapContext<PlacedFeature> context) {
        HolderGetter<ConfiguredFeature<?, ?>> configured = context.lookup(Registries.CONFIGURED_FEATURE);
        context.register(SURFACE_ORE_PLACED_KEY, new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.SURFACE_ORE_KEY),
                List.of(InSquarePlacement.spread(), BiomeFilter.biome())));
        context.register(NETHER_SURFACE_ORE_PLACED_KEY, new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.SURFACE_ORE_KEY),
                List.of(InSquarePlacement.spread(), HeightRangePlacement.uniform(VerticalAnchor.absolute(32), VerticalAnchor.absolute(100)), BiomeFilter.biome())));
        context.register(SULFUR_ORE_PLACED_KEY, new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.SULFUR_ORE_KEY),
                List.of(CountPlacement.of(8), InSquarePlacement.spread(), HeightRangePlacement.uniform(VerticalAnchor.absolute(-64), VerticalAnchor.absolute(64)), BiomeFilter.biome())));
    }

    private static ResourceKey<PlacedFeature> registerKey(String name) {
        return ResourceKey.create(Registries.PLACED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("simplelogistics", name));
    }
}
