package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen.ModBiomeModifiers;
import com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen.ModConfiguredFeatures;
import com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen.ModPlacedFeatures;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The worldgen entries: configured and placed features, and the biome modifiers that add them.
 * They share one builder, because the biome modifiers look the placed features up in it.
 */
public class ModWorldGenProvider extends DatapackBuiltinEntriesProvider {
    public static final RegistrySetBuilder BUILDER = new RegistrySetBuilder()
            .add(Registries.CONFIGURED_FEATURE, ModConfiguredFeatures::bootstrap)
            .add(Registries.PLACED_FEATURE, ModPlacedFeatures::bootstrap)
            .add(NeoForgeRegistries.Keys.BIOME_MODIFIERS, ModBiomeModifiers::bootstrap);

    public ModWorldGenProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, BUILDER, Set.of("simplelogistics"));
    }

    @Override
    public String getName() {
        return "WorldGen";
    }
}
