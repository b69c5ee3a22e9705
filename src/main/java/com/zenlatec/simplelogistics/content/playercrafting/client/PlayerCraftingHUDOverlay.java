package com.zenlatec.simplelogistics.content.playercrafting.client;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.playercrafting.CraftingTask;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws up to five queued tasks in the bottom-left corner, with radial progress on the first one
 * only.
 */
public class PlayerCraftingHUDOverlay implements LayeredDraw.Layer {

    public static final ResourceLocation HUD_CRAFTING_QUEUE = SimpleLogistics.getRL("player_crafting_queue");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/crafting/item_slot.png");
    public static final PlayerCraftingHUDOverlay INSTANCE = new PlayerCraftingHUDOverlay();

    // Local cache
    private static final List<CraftingTask> currentQueue = new ArrayList<>();

    private static final int MAX_VISIBLE_SLOTS = 5;
    private static final int SLOT_SIZE = 18;
    private static final int SPACING = 1;

    // RENDER VARIABLES (Memory between frames)
    private static float visualProgress = 0f;
    private static float lastTargetProgress = 0f;
    private static long lastRenderTime = 0L;

    public static void updateQueue(List<CraftingTask> queue) {
        currentQueue.clear();
        currentQueue.addAll(queue);
    }

    /**
     * Returns the live list, not a copy, so callers see later updates and can change it.
     */
    public static List<CraftingTask> getCurrentQueue() {
        return currentQueue;
    }

    @Override
    public void render(GuiGraphics gui, DeltaTracker deltaTracker) {
        if (currentQueue.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // Hidden while the inventory shows the crafting panel, so the queue isn't drawn twice.
        if (mc.screen instanceof InventoryScreen && PlayerCraftingState.getWidget().isVisible()) {
            return;
        }

        Font font = mc.font;

        int startX = 5;
        int startY = gui.guiHeight() - 25; // Near the hotbar

        int visibleCount = Math.min(currentQueue.size(), MAX_VISIBLE_SLOTS);

        for (int i = 0; i < visibleCount; i++) {
            CraftingTask task = currentQueue.get(i);
            // Slot i sits at 5 + 19i, giving x = 5, 24, 43, 62, 81.
            int x = startX + (i * (SLOT_SIZE + SPACING));

            // Slot
            gui.blit(SLOT_TEXTURE, x, startY, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);

            gui.renderItem(task.output(), x + 1, startY + 1);

            // The totalTicks > 0 guard prevents division by zero here and in drawRadialProgress.
            if (i == 0 && task.totalTicks() > 0) {
                float targetProgress = (float) task.elapsedTicks() / task.totalTicks();
                drawRadialProgress(gui, x + 1, startY + 1, targetProgress, task.totalTicks());
            }

            // Quantity with small shadowed text
            gui.pose().pushPose();

            // Translate and scale
            gui.pose().translate(x + 17, startY + 17, 200);
            float scale = 0.6f;
            gui.pose().scale(scale, scale, 1.0f);

            String qtyStr = String.valueOf(task.remainingCount());
            int strWidth = font.width(qtyStr);
            // A negative x of the text width right-aligns the count against that corner, in scaled
            // units.
            gui.drawString(font, qtyStr, -strWidth, -font.lineHeight + 1, 0xFFFFFF, true);

            gui.pose().popPose();
        }

        // Extra tasks indicator
        if (currentQueue.size() > MAX_VISIBLE_SLOTS) {
            int extra = currentQueue.size() - MAX_VISIBLE_SLOTS;
            // With five slots, textX = 5 + 5 * 19 + 2 = 102.
            int textX = startX + (MAX_VISIBLE_SLOTS * (SLOT_SIZE + SPACING)) + 2;
            int textY = startY + 5;
            gui.drawString(font, "+" + extra, textX, textY, 0xFFFF55, true);
        }
    }

    /**
     * Smooths progress between server syncs. The timing and progress state is static, so only one
     * bar can animate correctly at a time.
     */
    public static void drawRadialProgress(GuiGraphics gui, int x, int y, float targetProgress, int totalTicks) {
        long currentTime = Util.getMillis();
        // On the first call deltaTime is 0.
        if (lastRenderTime == 0) lastRenderTime = currentTime;
        float deltaTime = (currentTime - lastRenderTime) / 1000.0f;
        lastRenderTime = currentTime;

        // Reset if target decreased or is back at zero
        if (targetProgress < lastTargetProgress || targetProgress == 0) {
            visualProgress = targetProgress;
        }
        lastTargetProgress = targetProgress;

        // MANUAL INTERPOLATION
        float progressPerSecond = 20.0f / totalTicks;
        if (visualProgress < targetProgress) {
            // Catch-up logic if lagging slightly behind
            visualProgress += progressPerSecond * deltaTime * 1.2f;
        } else {
            // Normal advance
            visualProgress += progressPerSecond * deltaTime;
        }

        // SAFETY: Never allow the visual advance to be much greater than the real one
        // Limit to real + 5 ticks ahead so it doesn't fill up instantly if real is at 0
        float maxAllowedProgress = Math.min(1.0f, targetProgress + (5.0f / totalTicks));
        visualProgress = Mth.clamp(visualProgress, 0f, maxAllowedProgress);

        float renderProgress = visualProgress;

        // Nothing is drawn at zero progress.
        if (renderProgress <= 0) return;

        float radius = 8f;
        float centerX = x + 8;
        float centerY = y + 8;

        gui.pose().pushPose();
        // z 300 draws the fill above the item (200 for the count).
        gui.pose().translate(0, 0, 300);
        Matrix4f matrix = gui.pose().last().pose();

        // Transparency
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Tesselator tesselator = Tesselator.getInstance();
        // Fan order: centre, top, each corner passed, then the end point. Vertices must stay in
        // angular order.
        BufferBuilder bufferbuilder = tesselator.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);

        // Semi-transparent yellow
        int alpha = 120;
        int r = 255, g = 255, b = 0;

        // Center
        bufferbuilder.addVertex(matrix, centerX, centerY, 0).setColor(r, g, b, alpha);

        // Start (Top / 12:00 / -90 degrees)
        bufferbuilder.addVertex(matrix, centerX, centerY - radius, 0).setColor(r, g, b, alpha);

        // --- GEOMETRY BREAK POINTS (CENTER ANGLES) ---
        // Corners of a 16x16 block in spherical terms correspond to 45, 135, 225, 315 degrees.

        float[] cornerAngles = {45f, 135f, 225f, 315f};
        float maxAngle = renderProgress * 360f;

        // Add corners passed (approximation using same spherical projection)
        for (float cornerAngle : cornerAngles) {
            // Corners are ascending, so stopping at the first unreached one keeps the fan ordered.
            if (maxAngle > cornerAngle) {
                // Register this corner
                addProjectedVertex(bufferbuilder, matrix, centerX, centerY, radius, cornerAngle, r, g, b, alpha);
            } else {
                // If we don't reach this corner, stop trying
                break;
            }
        }

        // Final point (Perfect Spherical Projection)
        addProjectedVertex(bufferbuilder, matrix, centerX, centerY, radius, maxAngle, r, g, b, alpha);

        BufferUploader.drawWithShader(bufferbuilder.buildOrThrow());
        // Restores the render state changed above, so later HUD drawing is unaffected.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        gui.pose().popPose();
    }

    // Helper to add vertex according to the angle on the Rect
    private static void addProjectedVertex(BufferBuilder builder, Matrix4f matrix, float cx, float cy, float size, float angleDeg, int r, int g, int b, int a) {
        float rad = (float) Math.toRadians(angleDeg);

        // Vector direction: Starts at top (0,-1) and rotates clockwise
        float vx = (float) Math.sin(rad);
        float vy = (float) -Math.cos(rad);

        // "Ray Casting" logic box
        // The correct radius for a square is R / max(|x|, |y|) to touch the walls
        float scale = size / Math.max(Math.abs(vx), Math.abs(vy));

        builder.addVertex(matrix, cx + (vx * scale), cy + (vy * scale), 0).setColor(r, g, b, a);
    }
}
