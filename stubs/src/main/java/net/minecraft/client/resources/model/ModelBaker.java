// Stand-in for Minecraft's ModelBaker, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
    UnbakedModel getModel(ResourceLocation location);
}
