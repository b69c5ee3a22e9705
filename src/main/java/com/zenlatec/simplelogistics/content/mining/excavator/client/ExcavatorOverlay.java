/*
 * Draws one 20x20 HUD slot, centred above the hotbar, that shows the item an excavator placed at
 * the aimed spot would yield. It draws only while the player holds an excavator in either hand and
 * the preview cache has a position with a valid recipe. The layer only reads the static fields of
 * ExcavatorPreviewCache, which ExcavatorPreviewRenderer updates or clears each frame, so it shows
 * whatever state that renderer last left. The slot is drawn in three steps: a 1-pixel outline
 * around it, then the slot texture, then the item.
 */
package com.zenlatec.simplelogistics.content.mining.excavator.client;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 挖掘钻机快捷栏上方的方块预览 HUD 渲染器
 */
public class ExcavatorOverlay {

    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/hotbar_slot.png");
    private static final ResourceLocation OUTLINE_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/outline.png");

    public static final LayeredDraw.Layer HUD_EXCAVATOR_PREVIEW = (guiGraphics, partialTick) -> {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) return;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();

        // 仅在玩家手持挖掘钻机时显示预览
        boolean isHoldingExcavator = mainHand.is(ModBlocks.EXCAVATOR.get().asItem()) || offHand.is(ModBlocks.EXCAVATOR.get().asItem());
        if (!isHoldingExcavator) return;

        // A non-null position alone is not enough, because the cache keeps cachedPlacePos after a
        // scan that found no recipe, so isValidRecipe must also be checked before previewItem is
        // used.
        if (ExcavatorPreviewCache.cachedPlacePos == null || !ExcavatorPreviewCache.isValidRecipe) return;

        // The slot's top edge is 99 scaled pixels above the bottom of the screen; on a 240-high
        // scaled screen it sits at y = 141.
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // 预览槽位位于快捷栏上方
        int y = screenHeight - 99;

        // The total width is one slot, so centring uses integer division: on a 427-wide screen,
        // (427 - 20) / 2 = 203.
        int slotWidth = 20;
        int totalWidth = slotWidth;

        int currentX = (screenWidth - totalWidth) / 2;

        // Blending is on only around these draws, so translucent texture pixels mix with the
        // frame, and it is switched off again afterwards.
        RenderSystem.enableBlend();

        drawNineSliceOutline(guiGraphics, currentX, y, slotWidth, 20);
        guiGraphics.blit(SLOT_TEXTURE, currentX, y, 0, 0, 20, 20, 20, 20);

        // An inset of 2 on each side centres a 16-pixel item in the 20-pixel slot (2 + 16 + 2 =
        // 20).
        int itemX = currentX + 2;
        int itemY = y + 2;
        guiGraphics.renderItem(ExcavatorPreviewCache.previewItem, itemX, itemY);

        RenderSystem.disableBlend();
    };

    /**
     * 使用 1px 核心渲染法实现 9-Slice 九宫格描边
     */
    private static void drawNineSliceOutline(GuiGraphics graphics, int x, int y, int width, int height) {
        // ts is the size of the 20x20 outline texture and is passed as both texture width and
        // height. The texture is split into 1-pixel corners and 18-pixel edges. Corners land one
        // pixel outside the box, at x-1/y-1 and x+width/y+height, so the outline frames the slot
        // without covering it.
        int ts = 20;

        // 四个角 (大小 1x1，源坐标 0,0 和 19,19)
        graphics.blit(OUTLINE_TEXTURE, x - 1, y - 1, 0, 0, 1, 1, ts, ts);
        graphics.blit(OUTLINE_TEXTURE, x + width, y - 1, 19, 0, 1, 1, ts, ts);
        graphics.blit(OUTLINE_TEXTURE, x - 1, y + height, 0, 19, 1, 1, ts, ts);
        graphics.blit(OUTLINE_TEXTURE, x + width, y + height, 19, 19, 1, 1, ts, ts);

        // 上下边框 (大小 width x 1，源坐标 1,0 和 1,19，截取中间的 18 像素)
        graphics.blit(OUTLINE_TEXTURE, x, y - 1, width, 1, 1, 0, 18, 1, ts, ts);
        // This longer blit overload takes the destination size before the source u/v and source
        // region. It stretches the 18x1 source strip to width x 1, which for the 20-wide slot is
        // 20 pixels.
        graphics.blit(OUTLINE_TEXTURE, x, y + height, width, 1, 1, 19, 18, 1, ts, ts);

        // 左右边框 (大小 1 x height，源坐标 0,1 和 19,1，截取中间的 18 像素)
        graphics.blit(OUTLINE_TEXTURE, x - 1, y, 1, height, 0, 1, 1, 18, ts, ts);
        graphics.blit(OUTLINE_TEXTURE, x + width, y, 1, height, 19, 1, 1, 18, ts, ts);
    }
}
