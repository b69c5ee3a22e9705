// Stand-in for Minecraft's PlayerSkin, written from the mod's own calls; not the real code.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
