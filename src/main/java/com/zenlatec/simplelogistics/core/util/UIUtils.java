/*
 * Client-side GUI drawing helpers that keep no state between calls. renderScrollingString draws
 * text that fits as it is; otherwise it clips the text to a box and slides it back and forth,
 * using an offset that getOffset derives from the system clock alone. renderBlockEntityPreview
 * draws a block model and its block-entity renderer into the GUI at full brightness, under a
 * transform supplied by the caller. renderNineSlice stretches a 16x16 texture with 2-pixel borders
 * to fit any rectangle.
 */
package com.zenlatec.simplelogistics.core.util;

import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class UIUtils {
    /**
     * Time the text rests at each end of its scroll, in milliseconds.
     */
    private static final int ANIMATION_PAUSE_MS = 2000;
    /**
     * Scroll speed in pixels per second.
     */
    private static final float ANIMATION_SPEED = 10.0f;

    public static void renderScrollingString(GuiGraphics gui, Font font, String text, int textX, int textY, int maxWidth, int scissorY, int scissorHeight, int color) {
        int textWidth = font.width(text);
        if (textWidth > maxWidth) {
            float offset = getOffset(textWidth, maxWidth);
            // Clip to maxWidth horizontally and to the given vertical band, so the shifted text
            // cannot draw outside the box.
            gui.enableScissor(textX, scissorY, textX + maxWidth, scissorY + scissorHeight);
            gui.drawString(font, text, textX - (int) offset, textY, color, false);
            gui.disableScissor();
        } else {
            gui.drawString(font, text, textX, textY, color, false);
        }
    }

    /**
     * The cycle is pause, scroll left, pause, scroll back. Example: textWidth 120 and maxWidth 100
     * give overflow 20, scrollDuration 2000 ms and cycle 8000 ms. The offset is 0 from 0 to 2000,
     * ramps to 20 by 4000, holds 20 until 6000, then returns to 0 by 8000. It is only called when
     * overflow is at least 1, so scrollDuration is at least 100 and the divisions never hit zero.
     */
    private static float getOffset(int textWidth, int maxWidth) {
        long time = Util.getMillis();
        int overflow = textWidth - maxWidth;
        int scrollDuration = (int) (overflow / ANIMATION_SPEED * 1000);
        int cycle = (ANIMATION_PAUSE_MS * 2) + (scrollDuration * 2);
        long currentCycle = time % cycle;

        if (currentCycle < ANIMATION_PAUSE_MS) return 0;
        if (currentCycle < ANIMATION_PAUSE_MS + scrollDuration) {
            return (float) (currentCycle - ANIMATION_PAUSE_MS) / scrollDuration * overflow;
        }
        if (currentCycle < ANIMATION_PAUSE_MS * 2 + scrollDuration) return overflow;

        long returnTime = currentCycle - (ANIMATION_PAUSE_MS * 2 + scrollDuration);
        return overflow - (float) returnTime / scrollDuration * overflow;
    }

    /**
     * 渲染方块实体预览图（用于GUI）
     */
    public static void renderBlockEntityPreview(GuiGraphics gui, BlockEntity be, int x, int y, float z, float scale, float rotX, float rotY, float offX, float offY, float offZ, float partialTick) {
        if (be == null || Minecraft.getInstance().level == null) return;

        // Flush pending GUI draws first so they are not batched together with the 3D block
        // geometry.
        gui.flush();
        gui.pose().pushPose();
        gui.pose().translate(x, y, z);
        // The negative Y scale turns the model upright, since GUI Y grows downward.
        gui.pose().scale(scale, -scale, scale);
        gui.pose().mulPose(Axis.XP.rotationDegrees(rotX));
        gui.pose().mulPose(Axis.YP.rotationDegrees(rotY));
        gui.pose().translate(offX, offY, offZ);

        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        BlockState state = be.getBlockState();

        int light = 0xF000F0; // 全亮

        // 1. 渲染方块模型
        blockRenderer.renderSingleBlock(state, gui.pose(), gui.bufferSource(), light, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);

        // 2. 渲染方块实体 (BER)
        BlockEntityRenderer<BlockEntity> beRenderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(be);
        if (beRenderer != null) {
            beRenderer.render(be, partialTick, gui.pose(), gui.bufferSource(), light, OverlayTexture.NO_OVERLAY);
        }

        // Flush again so the block is drawn before the pose is popped and before any later GUI
        // elements.
        gui.flush();
        gui.pose().popPose();
    }

    /**
     * Assumes a 16x16 texture with a 2-pixel border. Width and height are expected to be at least
     * 4 so that the edge and center sizes stay non-negative.
     */
    public static void renderNineSlice(GuiGraphics gui, net.minecraft.resources.ResourceLocation tex, int x, int y, int width, int height) {
        int borderSize = 2;
        int texWidth = 16;
        int texHeight = 16;

        // 1. 渲染四个角
        gui.blit(tex, x, y, 0, 0, borderSize, borderSize, texWidth, texHeight); // 左上
        gui.blit(tex, x + width - borderSize, y, texWidth - borderSize, 0, borderSize, borderSize, texWidth, texHeight); // 右上
        gui.blit(tex, x, y + height - borderSize, 0, texHeight - borderSize, borderSize, borderSize, texWidth, texHeight); // 左下
        gui.blit(tex, x + width - borderSize, y + height - borderSize, texWidth - borderSize, texHeight - borderSize, borderSize, borderSize, texWidth, texHeight); // 右下

        // 2. 渲染边缘
        gui.blit(tex, x + borderSize, y, width - borderSize * 2, borderSize, borderSize, 0, texWidth - borderSize * 2, borderSize, texWidth, texHeight); // 上
        gui.blit(tex, x + borderSize, y + height - borderSize, width - borderSize * 2, borderSize, borderSize, texHeight - borderSize, texWidth - borderSize * 2, borderSize, texWidth, texHeight); // 下
        gui.blit(tex, x, y + borderSize, borderSize, height - borderSize * 2, 0, borderSize, borderSize, texHeight - borderSize * 2, texWidth, texHeight); // 左
        gui.blit(tex, x + width - borderSize, y + borderSize, borderSize, height - borderSize * 2, texWidth - borderSize, borderSize, borderSize, texHeight - borderSize * 2, texWidth, texHeight); // 右

        // 3. 渲染中心
        gui.blit(tex, x + borderSize, y + borderSize, width - borderSize * 2, height - borderSize * 2, borderSize, borderSize, texWidth - borderSize * 2, texHeight - borderSize * 2, texWidth, texHeight);
    }
}
