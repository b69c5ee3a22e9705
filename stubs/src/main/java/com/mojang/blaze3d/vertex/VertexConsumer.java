// Stand-in for Blaze3D's VertexConsumer, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

// Draws nothing: every call returns this consumer for chaining.
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    /**
     * Ignores the matrix; the real method transforms the point by it before adding the vertex.
     */
    default VertexConsumer addVertex(Matrix4f matrix, float x, float y, float z) {
        return addVertex(x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
