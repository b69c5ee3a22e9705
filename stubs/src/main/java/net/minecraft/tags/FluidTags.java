// Stand-in for Minecraft's FluidTags, written from the mod's own calls; not the real code.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> LAVA = TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("fluid")),
            ResourceLocation.withDefaultNamespace("lava"));
}
