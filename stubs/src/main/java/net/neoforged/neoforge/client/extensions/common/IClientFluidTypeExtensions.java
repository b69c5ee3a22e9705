// Stand-in for NeoForge's IClientFluidTypeExtensions, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;

public interface IClientFluidTypeExtensions {
    // No fluid registers client extensions here, so every fluid gets the default.
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    static IClientFluidTypeExtensions of(FluidState state) {
        return DEFAULT;
    }

    // Without a texture of its own a fluid shows the missing texture.
    default ResourceLocation getStillTexture() {
        return ResourceLocation.withDefaultNamespace("missingno");
    }
}
