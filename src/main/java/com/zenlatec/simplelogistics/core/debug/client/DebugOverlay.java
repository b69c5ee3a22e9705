/*
 * A HUD layer that draws a five-line statistics panel in the top-left corner from the client debug
 * state. It draws nothing while that state is inactive.
 */
package com.zenlatec.simplelogistics.core.debug.client;

import com.zenlatec.simplelogistics.SimpleLogistics;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class DebugOverlay implements LayeredDraw.Layer {
    public static final ResourceLocation HUD_DEBUG_OVERLAY = SimpleLogistics.getRL("debug_overlay");
    public static final DebugOverlay INSTANCE = new DebugOverlay();

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (!ClientDebugState.active) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        String line1 = "=== SimpleLogistics Debug ===";
        String line2 = "Slots Iterated per Cycle: " + ClientDebugState.slotsIterated;
        String line3 = String.format("InvStateManager Time: %.3f ms", ClientDebugState.inventoryManagerTimeMs);
        String line4 = "Tracked Untrusted: " + ClientDebugState.untrustedCount;
        String line5 = "Simulations/sec: " + ClientDebugState.simulationsPerSecond;

        int x = 10;
        int y = 10;

        // The panel width follows the widest of the five lines, so longer numbers widen the
        // background.
        int maxWidth = Math.max(font.width(line1), Math.max(font.width(line2), Math.max(font.width(line3), Math.max(font.width(line4), font.width(line5)))));

        // Draw background
        guiGraphics.fill(x - 2, y - 2, x + maxWidth + 4, y + 58, 0x90000000);

        // Draw text
        guiGraphics.drawString(font, line1, x, y, 0x55FF55, false);
        // Rows sit 12 pixels apart at offsets 0 to 48. The background spans from y - 2 to y + 58,
        // with 2 pixels of padding on the left and 4 on the right, which covers the last row.
        guiGraphics.drawString(font, line2, x, y + 12, 0xFFFFFF, false);
        guiGraphics.drawString(font, line3, x, y + 24, 0xFFFFFF, false);
        guiGraphics.drawString(font, line4, x, y + 36, 0xFFFFFF, false);
        guiGraphics.drawString(font, line5, x, y + 48, 0xFFFFFF, false);
    }
}
