/*
 * Defines the registry keys and the data generation bootstrap for two configured features: the
 * mod's own surface ore feature and a vanilla ore vein of sulfur. ModPlacedFeatures looks these
 * keys up with getOrThrow, so bootstrap must register both keys under the names built here.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModFeatures;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

/**
 * The configured features that ModPlacedFeatures places: the surface ore patch and the sulfur ore vein.
 */
public class ModConfiguredFeatures {

    public static final ResourceKey<ConfiguredFeature<?, ?>> SURFACE_ORE_KEY = registerKey("surface_ore");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SULFUR_ORE_KEY = registerKey("sulfur_ore");

    public static void bootstrap(BootstrapContext<ConfiguredFeature<?, ?>> context) {
        // NoneFeatureConfiguration carries no settings, so the surface ore feature's behaviour
        // comes only from the registered feature itself.
        context.register(SURFACE_ORE_KEY, new ConfiguredFeature<>(ModFeatures.SURFACE_ORE_FEATURE.get(), NoneFeatureConfiguration.INSTANCE));
        // Each target replaces only blocks in its tag, so stone-type hosts become sulfur ore and
        // deepslate-type hosts become deepslate sulfur ore; 9 is the vein size given to
        // OreConfiguration.
        context.register(SULFUR_ORE_KEY, new ConfiguredFeature<>(Feature.ORE, new OreConfiguration(List.of(
                OreConfiguration.target(new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES), ModBlocks.SULFUR_ORE.get().defaultBlockState()),
                OreConfiguration.target(new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES), ModBlocks.DEEPSLATE_SULFUR_ORE.get().defaultBlockState())), 9)));
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> registerKey(String name) {
        // Both keys live in the configured feature registry under the simplelogistics namespace.
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.fromNamespaceAndPath("simplelogistics", name));
    }
}
