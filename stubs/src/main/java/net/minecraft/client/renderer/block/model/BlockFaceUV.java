// Stand-in for Minecraft's BlockFaceUV, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    private final float[] uvs;
    private final int rotation;

    public BlockFaceUV(float[] uvs, int rotation) {
        this.uvs = uvs;
        this.rotation = rotation;
    }
}
