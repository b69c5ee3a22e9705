// Stand-in for Minecraft's BlockElementFace, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public record BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
}
