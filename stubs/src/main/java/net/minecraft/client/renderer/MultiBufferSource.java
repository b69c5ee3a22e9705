// Stand-in for Minecraft's MultiBufferSource, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    // Hands out consumers that draw nothing.
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new BufferBuilder();
        }

        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }
    }
}
