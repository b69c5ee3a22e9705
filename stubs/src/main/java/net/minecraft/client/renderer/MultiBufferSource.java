// Stand-in for Minecraft's MultiBufferSource, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
