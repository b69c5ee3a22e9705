// Stand-in for Minecraft's BakedModel, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
