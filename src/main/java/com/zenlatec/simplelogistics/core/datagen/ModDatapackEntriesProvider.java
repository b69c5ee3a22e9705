/*
 * Adds one registry, damage types, to NeoForge's datapack entries provider. The provider runs
 * ModDamageTypes.bootstrap through this builder during data generation and writes the resulting
 * entries out as datapack JSON.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.core.registry.ModDamageTypes;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;

/**
 * The mod's datapack registry entries: the turret damage type.
 */
public class ModDatapackEntriesProvider extends DatapackBuiltinEntriesProvider {
    public static final RegistrySetBuilder BUILDER = new RegistrySetBuilder()
            .add(Registries.DAMAGE_TYPE, ModDamageTypes::bootstrap);

    public ModDatapackEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Only entries in the simplelogistics namespace are written, so a damage type bootstrapped
        // under another namespace would not be generated.
        super(output, registries, BUILDER, Set.of("simplelogistics"));
    }
}
