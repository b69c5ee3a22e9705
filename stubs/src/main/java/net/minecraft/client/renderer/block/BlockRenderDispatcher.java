// Stand-in for Minecraft's BlockRenderDispatcher, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
