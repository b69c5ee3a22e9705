package com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Keys of the placed features that ModBiomeModifiers adds to biomes: the overworld and nether
 * surface ore patches and the underground sulfur ore.
 */
public class ModPlacedFeatures {

    public static final ResourceKey<PlacedFeature> SURFACE_ORE_PLACED_KEY = registerKey("surface_ore_placed");
    public static final ResourceKey<PlacedFeature> NETHER_SURFACE_ORE_PLACED_KEY = registerKey("nether_surface_ore_placed");
    public static final ResourceKey<PlacedFeature> SULFUR_ORE_PLACED_KEY = registerKey("sulfur_ore_placed");

    private static ResourceKey<PlacedFeature> registerKey(String name) {
        return ResourceKey.create(Registries.PLACED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("simplelogistics", name));
    }
}
