// Stand-in for Minecraft's BlockFaceUV, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    public BlockFaceUV(float[] uvs, int rotation) {
    }
}
