// Stand-in for Blaze3D's BufferUploader, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
