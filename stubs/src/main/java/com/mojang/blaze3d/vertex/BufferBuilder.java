// Stand-in for Blaze3D's BufferBuilder, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    public MeshData buildOrThrow() {
        return new MeshData();
    }
}
