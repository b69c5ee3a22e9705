// Stand-in for Create's CreateBuiltInRegistries, written from the mod's own calls; not the real code.
package com.simibubi.create.api.registry;

import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreateBuiltInRegistries {
    // Held in the root registry like the game's own, so registry events reach it.
    public static final Registry<ArmInteractionPointType> ARM_INTERACTION_POINT_TYPE = create("arm_interaction_point_type");

    private static <T> Registry<T> create(String name) {
        ResourceKey<Registry<T>> key = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("create", name));
        return Registry.register(BuiltInRegistries.REGISTRY, key.location(), new MappedRegistry<>(key));
    }
}
