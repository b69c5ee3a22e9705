/*
 * Client-side handlers for filter network payloads: preview replies and invalidations go to
 * PipeFilterClientCache, and a tab sync clears and rebuilds the item caches before refreshing an
 * open pipe filter screen.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.client;

import com.zenlatec.simplelogistics.content.pipes.filter.InvalidatePipeFilterCachePayload;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.content.pipes.filter.SyncPipeFilterPreviewPayload;
import com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay;

import net.minecraft.client.Minecraft;

public class PipeFilterClientHandler {

    public static void handleSync(SyncPipeFilterPreviewPayload payload) {
        PipeFilterClientCache.receive(
                payload.pos(), payload.dir(), payload.isWhitelist(), payload.items(), payload.hasMore()
        );
    }

    public static void handleInvalidate(InvalidatePipeFilterCachePayload payload) {
        // Only the position is passed on; the cache clears its data whatever side it was for.
        PipeFilterClientCache.invalidate(payload.pos());
    }

    /**
     * The steps run in order: the available-items cache is cleared before the base cache is
     * rebuilt, and the open screen is refreshed last.
     */
    public static void handleTabSync() {
        // 1. Clear the filter's static item cache
        PipeFilter.clearAvailableItemsCache();

        // 2. Rebuild the base item cache
        if (Minecraft.getInstance().level != null) {
            ItemSelectionOverlay.buildBaseCache(Minecraft.getInstance().level);
        }

        // Only a pipe filter screen that is currently open gets refreshed; otherwise only the
        // caches are rebuilt.
        if (Minecraft.getInstance().screen instanceof PipeFilterScreen screen) {
            screen.refreshFilterCaches();

            // 3. Refresh both selection overlays
            screen.refreshItemSelectionOverlay();
            screen.refreshTagSelectionOverlay();
        }
    }
}
