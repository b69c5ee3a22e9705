package com.zenlatec.simplelogistics.core.client.render;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * Draws the small status light of the machines: a plain coloured cube, unlit so it looks the same
 * in the dark. Nothing is drawn while the render_leds client option is off.
 */
public class LedRenderer {

    public enum LedColor {
        GREEN(0xFF3CE63C),
        YELLOW(0xFFF0D232),
        RED(0xFFE63232),
        GRAY(0xFF5A5A5A);

        private final int argb;

        LedColor(int argb) {
            this.argb = argb;
        }
    }

    /**
     * Edge of the cube in pixels. Side LEDs of the autocrafter start at x = -1 from the face
     * centre, so a 2 px cube sits centred on it.
     */
    private static final float LED_SIZE = 2.0F;

    /**
     * Position and colour only, with no texture or lightmap, so the light level does not dim it.
     */
    private static final RenderType LED_RENDER_TYPE = RenderType.create("simplelogistics_led",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .createCompositeState(false));

    /**
     * x, y and z are in pixels (1/16 block) in the current pose and give the cube's lowest corner;
     * the cube extends toward positive x, y and z. The overlay is taken for the callers' sake but
     * has no effect on an untextured cube.
     */
    public static void renderLed(PoseStack poseStack, MultiBufferSource buffer, int packedOverlay, float x, float y, float z, LedColor color) {
        if (!ModClientConfig.RENDER_LEDS.get()) return;

        float x0 = x / 16.0F, y0 = y / 16.0F, z0 = z / 16.0F;
        float x1 = (x + LED_SIZE) / 16.0F, y1 = (y + LED_SIZE) / 16.0F, z1 = (z + LED_SIZE) / 16.0F;
        VertexConsumer consumer = buffer.getBuffer(LED_RENDER_TYPE);
        Matrix4f matrix = poseStack.last().pose();
        int c = color.argb;

        // Each face is wound counter-clockwise as seen from outside, so back-face culling keeps it.
        // Down (y0) and up (y1)
        quad(consumer, matrix, c, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(consumer, matrix, c, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        // North (z0) and south (z1)
        quad(consumer, matrix, c, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(consumer, matrix, c, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        // West (x0) and east (x1)
        quad(consumer, matrix, c, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(consumer, matrix, c, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix, int color,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        consumer.addVertex(matrix, ax, ay, az).setColor(color);
        consumer.addVertex(matrix, bx, by, bz).setColor(color);
        consumer.addVertex(matrix, cx, cy, cz).setColor(color);
        consumer.addVertex(matrix, dx, dy, dz).setColor(color);
    }
}
