/*
 * Shows a pipe side's item filter in the Jade tooltip. It works out which side of the pipe the
 * player is looking at from the exact hit point and skips sides whose connection is not an
 * inventory. It then reads the filter for that position and side from PipeFilterClientCache, which
 * may not have it yet. The filter is drawn as an accept or reject header followed by item icons in
 * rows of nine.
 */
package com.zenlatec.simplelogistics.content.compat.jade;

import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterClientCache;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElementHelper;

public enum PipeFilterProvider implements IBlockComponentProvider {
    INSTANCE;

    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "pipe_filter");

    /**
     * The side is chosen from where the hit lies within the block's unit cube, not from the face
     * that was hit. Axes are tested in the order x, y, z. For example, a local hit at (0.5, 0.9,
     * 0.1) has x in the middle, so it gives UP before z is checked. A hit within 0.25 to 0.75 on
     * every axis, or a non-block hit, falls back to the face Jade reports.
     */
    private Direction getLogicalDirection(BlockAccessor accessor) {
        if (accessor.getHitResult() instanceof BlockHitResult hit) {
            Vec3 localHit = hit.getLocation().subtract(
                    accessor.getPosition().getX(),
                    accessor.getPosition().getY(),
                    accessor.getPosition().getZ()
            );

            if (localHit.x < 0.25) return Direction.WEST;
            if (localHit.x > 0.75) return Direction.EAST;
            if (localHit.y < 0.25) return Direction.DOWN;
            if (localHit.y > 0.75) return Direction.UP;
            if (localHit.z < 0.25) return Direction.NORTH;
            if (localHit.z > 0.75) return Direction.SOUTH;
        }
        return accessor.getSide();
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        BlockPos pos = accessor.getPosition();
        Direction dir = getLogicalDirection(accessor);

        // CHECK 1: Is connection an Inventory?
        BlockState state = accessor.getBlockState();
        // Non-pipe blocks skip the inventory check and go straight to the cache lookup.
        if (state.getBlock() instanceof PipeBlock) {
            PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
            if (!conn.isInventory()) return; // Don't show for non-inventory connections
        }

        // CHECK 2: Fetch Data
        PipeFilterClientCache.CachedData data = PipeFilterClientCache.getOrRequest(pos, dir);

        // A null result is taken to mean the data is not available yet, and a gray loading line is
        // shown in place of the filter.
        if (data == null) {
            tooltip.add(Component.translatable("gui.simplelogistics.filter.loading").withStyle(ChatFormatting.GRAY));
            return;
        }

        List<ItemStack> items = data.items();
        // An empty item list shows nothing at all, not even the header.
        if (items.isEmpty()) return; // No filter active -> Show nothing

        // Header
        Component title = Component.translatable(
                data.isWhitelist() ? "gui.simplelogistics.filter.accepts" : "gui.simplelogistics.filter.rejects"
        ).withStyle(data.isWhitelist() ? ChatFormatting.GREEN : ChatFormatting.RED);

        tooltip.add(title);

        // Items
        IElementHelper helper = IElementHelper.get();
        // Without details, at most 9 items are shown, which is one row; with details, all of them
        // are shown. For example, 20 items with details draw rows of 9, 9 and 2.
        int limit = accessor.showDetails() ? items.size() : Math.min(9, items.size());

        for (int i = 0; i < limit; i++) {
            ItemStack stack = items.get(i);
            // Indices 0, 9, 18 and so on start a new tooltip line, and the other items are
            // appended to it, which gives rows of nine.
            if (i % 9 == 0) {
                tooltip.add(helper.item(stack));
            } else {
                tooltip.append(helper.item(stack));
            }
        }

        // The ellipsis appears only in details mode, and only when the cache reports more items
        // than the list it returned.
        if (accessor.showDetails() && data.hasMore()) {
            tooltip.add(helper.text(Component.literal("...").withStyle(ChatFormatting.GRAY)));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
