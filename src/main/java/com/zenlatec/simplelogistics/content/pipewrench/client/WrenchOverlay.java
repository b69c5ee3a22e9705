/*
 * Draws a HUD layer while the player holds a pipe wrench in either hand: the current mode's icon
 * beside the hotbar and, in PLACE and DELETE modes, a status line based on WrenchPreviewHandler's
 * path state. In PLACE mode it also counts the positions on the cached preview path that are not
 * yet pipes, and for players not in creative it shows the inventory pipe stacks that would cover
 * them as a row of slots. CACHED_DISPLAY is rebuilt every frame from DisplayStack objects reused
 * through OBJECT_POOL, and missingPipesAmount is set in the same pass.
 */
package com.zenlatec.simplelogistics.content.pipewrench.client;

import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipewrench.PipeWrenchItem;
import com.zenlatec.simplelogistics.content.pipewrench.WrenchMode;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public class WrenchOverlay {

    private static final ResourceLocation SLOT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/hotbar_slot.png");
    private static final ResourceLocation OUTLINE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/outline.png");

    /**
     * One slot of the requirement row: the item copy to draw and whether it gets the shortage
     * tint.
     */
    private static class DisplayStack {
        ItemStack stack;
        boolean insufficient;
        void set(ItemStack s, boolean i) { this.stack = s; this.insufficient = i; }
    }

    private static final List<DisplayStack> CACHED_DISPLAY = new ArrayList<>();
    private static final List<DisplayStack> OBJECT_POOL = new ArrayList<>();
    /**
     * Pipes still lacking after the latest prepareDisplayList call, read in the same frame right
     * after it runs.
     */
    private static int missingPipesAmount = 0;

    public static final LayeredDraw.Layer HUD_WRENCH_MODE = (guiGraphics, partialTick) -> {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        ItemStack activeWrench;
        // The main hand wins when both hands hold a wrench; with neither, the layer draws nothing.
        if (player.getMainHandItem().getItem() instanceof PipeWrenchItem) {
            activeWrench = player.getMainHandItem();
        } else if (player.getOffhandItem().getItem() instanceof PipeWrenchItem) {
            activeWrench = player.getOffhandItem();
        } else {
            activeWrench = ItemStack.EMPTY;
        }

        if (activeWrench.isEmpty()) return;

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // A missing component defaults to "SPLIT"; valueOf is exact and case-sensitive, so any
        // stored value that is not a constant name also ends up as SPLIT through the catch.
        String modeString = activeWrench.getOrDefault(ModDataComponents.WRENCH_MODE.get(), "SPLIT");
        WrenchMode modeEnum;
        try {
            modeEnum = WrenchMode.valueOf(modeString);
        } catch (Exception e) {
            modeEnum = WrenchMode.SPLIT;
        }

        RenderSystem.enableBlend();
        int iconSize = 16;
        // The icon sits 101 px right of the screen centre and 20 px above the bottom edge, drawn
        // as the full 16x16 texture.
        int iconX = (screenWidth / 2) + 91 + 10;
        int iconY = screenHeight - 20;
        guiGraphics.blit(modeEnum.getIcon().getTexture(), iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, 16, 16);

        if (modeEnum == WrenchMode.PLACE) {
            renderRequirements(guiGraphics, mc, player, screenWidth, screenHeight);
        } else if (modeEnum == WrenchMode.DELETE) {
            renderDeleteStatus(guiGraphics, mc, screenWidth, screenHeight);
        }

        RenderSystem.disableBlend();
    };

    private static void renderDeleteStatus(GuiGraphics guiGraphics, Minecraft mc, int sw, int sh) {
        WrenchPreviewHandler.PathState state = WrenchPreviewHandler.getPathState();
        // Uses the same y base as renderRequirements, so the status line lands at sh - 72 in both
        // modes.
        int y = sh - 99;
        if (state == WrenchPreviewHandler.PathState.TOO_FAR) {
            drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.area_too_large"), sw, y + 8 + 19, 0xFF5555);
        } else if (state == WrenchPreviewHandler.PathState.VALID) {
            drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.valid_area"), sw, y + 8 + 19, 0x55FF55);
        }
    }

    private static void renderRequirements(GuiGraphics guiGraphics, Minecraft mc, Player player, int sw, int sh) {
        WrenchPreviewHandler.PathState state = WrenchPreviewHandler.getPathState();
        int y = sh - 99;

        // NONE draws nothing; TOO_FAR and NO_PATH show only a message and skip the slot row.
        if (state == WrenchPreviewHandler.PathState.NONE) return;

        if (state == WrenchPreviewHandler.PathState.TOO_FAR) {
            drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.too_far"), sw, y + 8 + 19, 0xFF5555);
            return;
        }
        if (state == WrenchPreviewHandler.PathState.NO_PATH) {
            drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.no_path"), sw, y + 8 + 19, 0xFF5555);
            return;
        }

        List<BlockPos> path = WrenchPreviewHandler.getCachedClientPath();
        if (path == null) return;

        if (!player.isCreative()) {
            int needed = 0;
            if (mc.level != null) {
                // Each path position that is not already a pipe block needs one pipe; if the level
                // is null, needed stays 0.
                for (BlockPos pos : path) {
                    if (!(mc.level.getBlockState(pos).getBlock() instanceof com.zenlatec.simplelogistics.content.pipes.block.PipeBlock)) {
                        needed++;
                    }
                }
            }
            prepareDisplayList(player, needed);

            int totalSlots = CACHED_DISPLAY.size();
            if (totalSlots > 0) {
                int slotWidth = 20;
                int totalWidth = totalSlots * slotWidth;
                // Centres the row: three slots give a totalWidth of 60, so the row starts at (sw -
                // 60) / 2 and each slot advances 20 px.
                int currentX = (sw - totalWidth) / 2;

                drawNineSliceOutline(guiGraphics, currentX, y, totalWidth, 20);

                for (DisplayStack ds : CACHED_DISPLAY) {
                    guiGraphics.blit(SLOT_TEXTURE, currentX, y, 0.0F, 0.0F, 20, 20, 20, 20);
                    int itemX = currentX + 2;
                    int itemY = y + 2;

                    if (ds.insufficient) {
                        // The translucent tint is filled before the item is drawn so it sits
                        // behind it, and it appears on every slot whenever the total supply falls
                        // short.
                        guiGraphics.fill(itemX, itemY, itemX + 16, itemY + 16, 0x44FF0000);
                    }

                    guiGraphics.renderItem(ds.stack, itemX, itemY);
                    guiGraphics.renderItemDecorations(mc.font, ds.stack, itemX, itemY);
                    currentX += slotWidth;
                }
            }

            // AQUÍ ACTUALIZAMOS EL TEXTO DEL AVISO
            if (missingPipesAmount > 0) {
                drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.missing_pipes"), sw, y + 8 + 19, 0xFF5555);
            } else {
                drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.can_connect"), sw, y + 8 + 19, 0x55FF55);
            }
        } else {
            // Creative players skip the count and the slot row and always see the can-connect
            // message.
            drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.wrench.can_connect"), sw, y + 8 + 19, 0x55FF55);
        }
    }

    private static void drawCenteredText(GuiGraphics guiGraphics, Minecraft mc, Component text, int sw, int y, int color) {
        int textWidth = mc.font.width(text);
        // Centres the text by its measured width and draws it with a shadow.
        int textX = (sw - textWidth) / 2;
        guiGraphics.drawString(mc.font, text, textX, y, color, true);
    }

    private static void drawNineSliceOutline(GuiGraphics graphics, int x, int y, int width, int height) {
        // Traces a 1 px frame just outside the rectangle from a 20x20 texture: the four corner
        // texels are copied 1:1 and the 18-texel strips between them are stretched along each
        // edge, so a 60x20 row gets a 62x22 frame.
        graphics.blit(OUTLINE_TEXTURE, x - 1, y - 1, 0, 0, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x + width, y - 1, 19, 0, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x - 1, y + height, 0, 19, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x + width, y + height, 19, 19, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x, y - 1, width, 1, 1, 0, 18, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x, y + height, width, 1, 1, 19, 18, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x - 1, y, 1, height, 0, 1, 1, 18, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x + width, y, 1, height, 19, 1, 1, 18, 20, 20);
    }

    private static void prepareDisplayList(Player player, int needed) {
        CACHED_DISPLAY.clear();
        int remaining = needed;

        int totalAvailable = PipeWrenchItem.countPipes(player);
        // The shortage is needed minus PipeWrenchItem.countPipes, floored at 0: needing 40 with 48
        // available gives 0, and with 30 available gives 10.
        missingPipesAmount = Math.max(0, needed - totalAvailable);
        boolean isInsufficient = missingPipesAmount > 0;

        // Walks the main inventory stacks in order and takes from each pipe stack until needed is
        // covered; with stacks of 32 and 16 and 40 needed, it adds slots of 32 and 8. Only copies
        // are stored, so the inventory stacks are not changed.
        for (ItemStack invStack : player.getInventory().items) {
            if (remaining <= 0) break;
            if (!invStack.isEmpty() && invStack.getItem() instanceof BlockItem bi && bi.getBlock() instanceof com.zenlatec.simplelogistics.content.pipes.block.PipeBlock) {
                int toTake = Math.min(invStack.getCount(), remaining);
                addSlot(invStack.copyWithCount(toTake), isInsufficient);
                remaining -= toTake;
            }
        }
    }

    private static void addSlot(ItemStack stack, boolean insufficient) {
        // The pool grows by one only when every pooled object is already in the list, so
        // OBJECT_POOL never falls shorter than CACHED_DISPLAY and the entry at the list's current
        // size is free to reuse.
        if (OBJECT_POOL.size() <= CACHED_DISPLAY.size()) OBJECT_POOL.add(new DisplayStack());
        DisplayStack ds = OBJECT_POOL.get(CACHED_DISPLAY.size());
        ds.set(stack, insufficient);
        CACHED_DISPLAY.add(ds);
    }
}
