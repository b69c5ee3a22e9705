/*
 * Holds the excavator's client-side preview state in static fields and refreshes it by looking at
 * the block below the intended placement spot. update looks up that block's recipe and stores its
 * drop as previewItem. It then flood-fills through neighbouring blocks, including diagonals, that
 * normalize to the same block, until it has found the configured number or runs out. The overlay
 * and world renderer read the results, and clear resets them when no preview applies.
 */
package com.zenlatec.simplelogistics.content.mining.excavator.client;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ExcavatorPreviewCache {
    public static BlockPos cachedPlacePos = null;
    public static boolean isValidRecipe = false;
    public static boolean hasEnoughBlocks = false;
    public static int foundBlocks = 0;
    public static ItemStack previewItem = ItemStack.EMPTY;

    /**
     * Game time of the last full scan, used by update to throttle rescans of an unchanged
     * position.
     */
    private static long lastScanTime = 0;

    public static void update(Minecraft mc, BlockPos placePos) {
        if (mc.level == null) return;
        long currentTime = mc.level.getGameTime();
        // A different position always rescans, and on the first call equals(null) is false. For
        // the same position, a scan at tick 100 makes calls at ticks 101 to 109 return early, and
        // tick 110 rescans.
        if (placePos.equals(cachedPlacePos) && currentTime - lastScanTime < 10) return;

        cachedPlacePos = placePos;
        lastScanTime = currentTime;

        BlockPos startPos = placePos.below();
        BlockState belowState = mc.level.getBlockState(startPos);
        Block block = belowState.getBlock();

        // 从配置表查找该方块对应的配方
        ModConfig.ExcavatorData recipeData = ModConfig.EXCAVATOR_BLOCKS.getRecipe(block);

        // With no recipe, every result is reset but cachedPlacePos stays set, so the 10-tick
        // throttle still applies to this spot.
        if (recipeData == null) {
            isValidRecipe = false;
            hasEnoughBlocks = false;
            foundBlocks = 0;
            previewItem = ItemStack.EMPTY;
            return;
        }

        isValidRecipe = true;
        previewItem = new ItemStack(recipeData.drop()); // 用于 HUD 渲染

        // Both the start block and every neighbour pass through normalizeBlock, so the match below
        // compares normalized blocks.
        Block targetBlock = ExcavatorManager.normalizeBlock(block);
        int requiredBlocks = ModConfig.EXCAVATOR_REQUIRED_BLOCKS.get();

        // 使用 BFS 泛洪统计面积
        Queue<BlockPos> queue = new LinkedList<>();
        Set<BlockPos> visited = new HashSet<>();

        queue.add(startPos);
        visited.add(startPos);

        // The size check runs only between polls, and one poll can add up to 26 neighbours, so
        // visited can overshoot. With a requirement of 5 and a fully matching area, the first poll
        // leaves 27. If the requirement is 1 or less, the loop never runs and only the start block
        // is counted.
        while (!queue.isEmpty() && visited.size() < requiredBlocks) {
            BlockPos current = queue.poll();

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos neighbor = current.offset(dx, dy, dz);
                        // Matching positions are marked visited as soon as they are queued, so
                        // none is queued twice. Non-matching positions are not recorded, so they
                        // may be read again from other neighbours.
                        if (!visited.contains(neighbor)) {
                            Block neighborBlock = ExcavatorManager.normalizeBlock(mc.level.getBlockState(neighbor).getBlock());
                            if (neighborBlock == targetBlock) {
                                visited.add(neighbor);
                                queue.add(neighbor);
                            }
                        }
                    }
                }
            }
        }

        foundBlocks = visited.size();
        hasEnoughBlocks = foundBlocks >= requiredBlocks;
    }

    /**
     * Setting cachedPlacePos to null makes the next update rescan regardless of lastScanTime,
     * which is left unchanged.
     */
    public static void clear() {
        cachedPlacePos = null;
        isValidRecipe = false;
        hasEnoughBlocks = false;
        foundBlocks = 0;
        previewItem = ItemStack.EMPTY;
    }
}
