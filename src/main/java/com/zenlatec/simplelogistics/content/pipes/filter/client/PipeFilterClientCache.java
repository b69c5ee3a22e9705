/*
 * Holds, on the client, the filter preview for a single pipe position and side, asking the server
 * for it when missing and storing the reply when it arrives. getOrRequest returns null until
 * receive has filled the slot for the same target, and invalidate drops the data for a position.
 * All state is static and shared.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.client;

import com.zenlatec.simplelogistics.content.pipes.filter.RequestPipeFilterPreviewPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class PipeFilterClientCache {

    private static BlockPos lastPos;
    private static Direction lastDir;
    private static CachedData lastData;
    private static long lastRequestTime = 0;

    public record CachedData(boolean isWhitelist, List<ItemStack> items, boolean hasMore) {
    }

    public static CachedData getOrRequest(BlockPos pos, Direction dir) {
        if (pos.equals(lastPos) && dir.equals(lastDir) && lastData != null) {
            return lastData;
        }

        long now = System.currentTimeMillis();
        // A new target sends a request at once; the same target without data is asked again only
        // after 2000 ms, e.g. a call 1500 ms after the last request sends nothing and returns
        // null.
        if (!pos.equals(lastPos) || !dir.equals(lastDir) || (now - lastRequestTime) > 2000) {
            lastPos = pos;
            lastDir = dir;
            lastData = null;
            lastRequestTime = now;

            PacketDistributor.sendToServer(new RequestPipeFilterPreviewPayload(pos, dir));
        }

        return null;
    }

    public static void receive(BlockPos pos, Direction dir, boolean isWhitelist, java.util.List<ItemStack> items, boolean hasMore) {
        // Replies for any target other than the one last requested are dropped.
        if (pos.equals(lastPos) && dir.equals(lastDir)) {
            lastData = new CachedData(isWhitelist, items, hasMore);
        }
    }

    public static void invalidate(BlockPos pos) {
        // Matches on position alone, so data for any side there is cleared; target and request
        // time are kept, so a new request still waits out the 2000 ms throttle.
        if (pos.equals(lastPos)) {
            lastData = null;
        }
    }
}
