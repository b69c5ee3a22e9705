// Stand-in for Blaze3D's BufferBuilder, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements com.mojang.blaze3d.vertex.VertexConsumer {
}
