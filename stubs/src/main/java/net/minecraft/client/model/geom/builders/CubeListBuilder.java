// Stand-in for Minecraft's CubeListBuilder, written from the mod's own calls; not the real code.
package net.minecraft.client.model.geom.builders;

// Cubes are not kept: nothing draws them.
public class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return this;
    }
}
