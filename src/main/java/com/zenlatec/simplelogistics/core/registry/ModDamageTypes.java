/*
 * Defines the resource key for the turret damage type and the datagen bootstrap that registers its
 * values.
 */
package com.zenlatec.simplelogistics.core.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;

public class ModDamageTypes {
    /**
     * Code that deals turret damage looks the type up with this key, simplelogistics:turret.
     */
    public static final ResourceKey<DamageType> TURRET = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "turret")
    );

    /**
     * The message id "simplelogistics.turret" feeds vanilla's death message key, ALWAYS makes the
     * damage scale with difficulty, and 0.1 is the hunger exhaustion per hit.
     */
    public static void bootstrap(BootstrapContext<DamageType> context) {
        context.register(TURRET, new DamageType(
                "simplelogistics.turret",
                DamageScaling.ALWAYS,
                0.1F
        ));
    }
}
