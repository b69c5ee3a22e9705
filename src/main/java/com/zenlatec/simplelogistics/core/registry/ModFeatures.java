/*
 * Queues the surface ore world generation feature, which takes no configuration, in a deferred
 * register for features under the simplelogistics namespace. FEATURES has to be attached to the
 * mod event bus before SURFACE_ORE_FEATURE.get() can return the feature.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen.SurfaceOreFeature;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "simplelogistics");

    /**
     * Passing the constructor as the supplier means a SurfaceOreFeature is built only when the
     * feature registry event fires.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> SURFACE_ORE_FEATURE = FEATURES.register("surface_ore", SurfaceOreFeature::new);
}
