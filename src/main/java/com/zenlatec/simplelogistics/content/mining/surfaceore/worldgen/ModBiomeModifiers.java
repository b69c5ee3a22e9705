/*
 * Data-generation bootstrap that registers three NeoForge biome modifiers, each adding one placed
 * feature to a set of biomes. Surface ore goes into overworld biomes and nether surface ore into
 * nether biomes, both in the top-layer modification step. Sulfur ore goes into overworld biomes
 * during the underground ore step. Feature keys come from ModPlacedFeatures and must already be
 * registered in the same data run, or getOrThrow fails.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModBiomeModifiers {

    public static final ResourceKey<BiomeModifier> ADD_SURFACE_ORE = registerKey("add_surface_ore");
    public static final ResourceKey<BiomeModifier> ADD_NETHER_SURFACE_ORE = registerKey("add_nether_surface_ore");
    public static final ResourceKey<BiomeModifier> ADD_SULFUR_ORE = registerKey("add_sulfur_ore");

    /**
     * The lookups resolve placed features and biome tags from the registries being built in this
     * data run.
     */
    public static void bootstrap(BootstrapContext<BiomeModifier> context) {
        var placedFeatures = context.lookup(Registries.PLACED_FEATURE);
        var biomes = context.lookup(Registries.BIOME);

        context.register(ADD_SURFACE_ORE, new BiomeModifiers.AddFeaturesBiomeModifier(
                biomes.getOrThrow(BiomeTags.IS_OVERWORLD),
                HolderSet.direct(placedFeatures.getOrThrow(ModPlacedFeatures.SURFACE_ORE_PLACED_KEY)),
                GenerationStep.Decoration.TOP_LAYER_MODIFICATION
        ));

        context.register(ADD_NETHER_SURFACE_ORE, new BiomeModifiers.AddFeaturesBiomeModifier(
                biomes.getOrThrow(BiomeTags.IS_NETHER),
                HolderSet.direct(placedFeatures.getOrThrow(ModPlacedFeatures.NETHER_SURFACE_ORE_PLACED_KEY)),
                GenerationStep.Decoration.TOP_LAYER_MODIFICATION
        ));

        // Unlike the two surface entries, sulfur is placed in the underground ore step.
        context.register(ADD_SULFUR_ORE, new BiomeModifiers.AddFeaturesBiomeModifier(
                biomes.getOrThrow(BiomeTags.IS_OVERWORLD),
                HolderSet.direct(placedFeatures.getOrThrow(ModPlacedFeatures.SULFUR_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES
        ));
    }

    /**
     * Creates only a key in the biome modifier registry under the simplelogistics namespace; the
     * entry itself is registered in bootstrap.
     */
    private static ResourceKey<BiomeModifier> registerKey(String name) {
        return ResourceKey.create(NeoForgeRegistries.Keys.BIOME_MODIFIERS, 
                ResourceLocation.fromNamespaceAndPath("simplelogistics", name));
    }
}
