/*
 * Shows the ore a drill would reach if placed where the player aims, only while a drill is in
 * either hand. The spot is the aimed block if replaceable, otherwise its neighbour on the hit
 * face, and it needs a sturdy block beneath, as the drill does. Ore amounts around that spot are
 * summed per drop item into a static cache that is rebuilt only when the spot changes. Each frame
 * draws one slot per item in a centred row near the bottom, plus a label.
 */
package com.zenlatec.simplelogistics.content.mining.drill.client;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class DrillOverlay {

    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/hotbar_slot.png");
    private static final ResourceLocation OUTLINE_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/outline.png");

    // Estrutura para acumular os dados apenas no cliente
    private static class OreEntry {
        /**
         * One preview slot: a copy of the drop stack for the icon and the summed amount.
         */
        ItemStack stack;
        int amount;
        OreEntry(ItemStack stack, int amount) { this.stack = stack; this.amount = amount; }
    }

    /**
     * Spot the cache was built for; null forces a rescan.
     */
    private static BlockPos cachedPlacePos = null;
    private static final List<OreEntry> CACHED_DISPLAY = new ArrayList<>();

    public static final LayeredDraw.Layer HUD_DRILL_PREVIEW = (guiGraphics, partialTick) -> {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) return;

        // 1. SÓ RODA SE TIVER A FURADEIRA NA MÃO
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        boolean isHoldingDrill = mainHand.is(ModBlocks.DRILL.get().asItem()) || offHand.is(ModBlocks.DRILL.get().asItem());

        if (!isHoldingDrill) {
            cachedPlacePos = null;
            return;
        }

        HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
            BlockPos targetPos = blockHit.getBlockPos();
            BlockState targetState = mc.level.getBlockState(targetPos);

            // Mirrors placement: into a replaceable block itself, otherwise beside the face that
            // was hit.
            BlockPos placePos = targetState.canBeReplaced() ? targetPos : targetPos.relative(blockHit.getDirection());

            // 2. VERIFICAÇÃO DE BASE SÓLIDA (usa placePos)
            boolean hasSolidBase = mc.level.getBlockState(placePos.below())
                    .isFaceSturdy(mc.level, placePos.below(), Direction.UP);

            if (!hasSolidBase) {
                // The cache is cleared only if the spot changed; either way nothing is drawn.
                if (!placePos.equals(cachedPlacePos)) {
                    cachedPlacePos = null;
                    CACHED_DISPLAY.clear(); // Limpa a lista
                }
                return; // Não desenha NADA
            }

            // 3. BUSCA OS MINÉRIOS SOMENTE SE A POSIÇÃO DE REPOUSO MUDAR
            if (!placePos.equals(cachedPlacePos)) {
                // Amounts are not refreshed while the spot stays the same, only when it changes or
                // the cache is reset.
                updateCache(mc, placePos); // Aqui ele varre os blocos
            }

            // Se a varredura provou que não tem minério em volta, pula a renderização
            if (CACHED_DISPLAY.isEmpty()) return;

            // 4. RENDERIZAÇÃO DA UI
            int screenWidth = mc.getWindow().getGuiScaledWidth();
            int screenHeight = mc.getWindow().getGuiScaledHeight();
            // Row 99 scaled pixels above the bottom, centred: three items are 60 wide and start at
            // x 130 on a 320-wide screen.
            int y = screenHeight - 99;
            int slotWidth = 20;
            int totalWidth = (CACHED_DISPLAY.size() * slotWidth);
            int currentX = (screenWidth - totalWidth) / 2;

            RenderSystem.enableBlend();
            drawNineSliceOutline(guiGraphics, currentX, y, totalWidth, 20);

            for (OreEntry entry : CACHED_DISPLAY) {
                guiGraphics.blit(SLOT_TEXTURE, currentX, y, 0, 0, 20, 20, 20, 20);

                // The 2-pixel inset centres the 16-pixel icon in the 20-pixel slot.
                int itemX = currentX + 2;
                int itemY = y + 2;

                guiGraphics.renderItem(entry.stack, itemX, itemY);

                // The formatted amount replaces the stack's own count as decoration text.
                String displayAmount = formatAmount(entry.amount);
                // Mostra 1k quando for >= 1000
                guiGraphics.renderItemDecorations(mc.font, entry.stack, itemX, itemY, displayAmount);

                currentX += slotWidth;
            }

            // Label 27 pixels below the row's top, i.e. 7 below the slots.
            drawCenteredText(guiGraphics, mc, Component.translatable("gui.simplelogistics.drill.found_ores"), screenWidth, y + 27, 0x55FF55);

            RenderSystem.disableBlend();
        } else {
            // Aiming at air or an entity resets cachedPlacePos too.
            cachedPlacePos = null; // Se parou de olhar pro bloco, reseta o cache
        }
    };

    /**
     * Below 1000, the exact number. Up to 9999, one rounded decimal with ".0" dropped: 1500 gives
     * 1.5k, 2000 gives 2k, 9990 gives 10k. From 10000, integer division truncates: 12999 gives
     * 12k. Locale.US keeps a dot separator.
     */
    private static String formatAmount(int amount) {
        // 1. Ainda não chegou em mil? Mostra o número exato.
        if (amount < 1000) {
            return String.valueOf(amount);
        }

        // 2. Está entre mil e nove mil novecentos e noventa e nove ("9.9k")
        if (amount < 10000) {
            String formatted = String.format(Locale.US, "%.1f", amount / 1000f);
            if (formatted.endsWith(".0")) {
                formatted = formatted.substring(0, formatted.length() - 2);
            }
            return formatted + "k";
        }

        // 3. Dez mil ou mais: Divisão normal, direta e sem arredondar pra cima.
        return (amount / 1000) + "k";
    }

    /**
     * Scans the same nine columns and four levels as the drill's search, from the client level's
     * block entities. Positive amounts sharing a drop item merge, so 100 and 50 make one 150 slot;
     * slot order follows HashMap iteration.
     */
    private static void updateCache(Minecraft mc, BlockPos center) {
        cachedPlacePos = center;
        CACHED_DISPLAY.clear();
        Map<net.minecraft.world.item.Item, OreEntry> oreMap = new HashMap<>();

        // Escaneamento que roda só quando a posição muda
        for (int y = center.getY() + 1; y >= center.getY() - 2; y--) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    BlockState state = mc.level.getBlockState(pos);

                    if (state.is(ModBlocks.SURFACE_ORE.get()) && state.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
                        BlockEntity be = mc.level.getBlockEntity(pos);

                        // LÊ A BE SOMENTE AQUI AO INVÉS DE FRAME A FRAME
                        if (be instanceof SurfaceOreBlockEntity oreBe) {
                            int amount = oreBe.getOreAmount();
                            if (amount > 0) {
                                ItemStack drop = state.getValue(SurfaceOreBlock.ORE_TYPE).getDrop();
                                net.minecraft.world.item.Item dropItem = drop.getItem();

                                if (oreMap.containsKey(dropItem)) {
                                    oreMap.get(dropItem).amount += amount;
                                } else {
                                    // Stores a copy so the cached icon is separate from the ore
                                    // type's stack.
                                    oreMap.put(dropItem, new OreEntry(drop.copy(), amount));
                                }
                            }
                        }
                    }
                }
            }
        }
        CACHED_DISPLAY.addAll(oreMap.values()); // grava resultado final para se desenhar frame a frame
    }

    /**
     * Centres on screen width and draws with a shadow.
     */
    private static void drawCenteredText(GuiGraphics guiGraphics, Minecraft mc, Component text, int sw, int y, int color) {
        int textWidth = mc.font.width(text);
        int textX = (sw - textWidth) / 2;
        guiGraphics.drawString(mc.font, text, textX, y, color, true);
    }

    /**
     * Draws a one-pixel frame just outside the rectangle from a 20x20 texture. Corners copy the
     * texture's corner pixels, and each edge stretches the 18-pixel middle of its border row or
     * column across the full width or height.
     */
    private static void drawNineSliceOutline(GuiGraphics graphics, int x, int y, int width, int height) {
        // Quinas (1x1 pixel na textura original)
        graphics.blit(OUTLINE_TEXTURE, x - 1, y - 1, 0, 0, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x + width, y - 1, 19, 0, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x - 1, y + height, 0, 19, 1, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x + width, y + height, 19, 19, 1, 1, 20, 20);

        // Bordas Horizontais com Spritex e Spritey
        graphics.blit(OUTLINE_TEXTURE, x, y - 1, width, 1, 1, 0, 18, 1, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x, y + height, width, 1, 1, 19, 18, 1, 20, 20);

        // Bordas Verticais com Spritex e Spritey
        graphics.blit(OUTLINE_TEXTURE, x - 1, y, 1, height, 0, 1, 1, 18, 20, 20);
        graphics.blit(OUTLINE_TEXTURE, x + width, y, 1, height, 19, 1, 1, 18, 20, 20);
    }
}
