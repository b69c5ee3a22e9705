/*
 * Caches surface-ore vein data per dimension and chunk on the client, and gradually asks the
 * server for chunks that are missing or stale. updateVisibleBounds sets a chunk rectangle and
 * resets a scan cursor. Each processChunkScanning call then walks the rectangle, limited by a cap
 * on checks and a cap on requests. It requests any chunk without data synced in the last 5
 * seconds, unless that chunk was already requested within 5 seconds, and sends the requests in
 * batches. receive stores the replies, stamps their arrival time and marks the map dirty. Logging
 * out clears everything.
 */
package com.zenlatec.simplelogistics.content.compat.xaeros;

import com.google.common.collect.Lists;
import com.zenlatec.simplelogistics.content.mining.surfaceore.RequestSurfaceOresPayload;
import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class XaeroOreMapSyncClient {

    /**
     * Maps dimension to chunk to vein records. An empty list still counts as cached data for that
     * chunk.
     */
    public static final Map<ResourceKey<Level>, Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>>> ORE_CACHE = new ConcurrentHashMap<>();
    /**
     * Holds the millisecond time each chunk was last requested and limits re-requests to one per 5
     * seconds. Keyed by chunk position alone.
     */
    private static final Map<ChunkPos, Long> REQUESTED_CHUNKS = new ConcurrentHashMap<>();
    /**
     * Holds the millisecond time data for each chunk last arrived. Scanning uses it to judge
     * freshness.
     */
    private static final Map<ChunkPos, Long> LAST_SYNCED_TIME = new ConcurrentHashMap<>();

    private static ResourceKey<Level> currentRequestDimension = null;
    
    /**
     * Inclusive bounds in chunk coordinates. The minimum X only seeds the cursor, so it is not
     * kept.
     */
    private static int scanMaxX, scanMinZ, scanMaxZ;
    private static int currentScanX, currentScanZ;
    /**
     * Starts true, so scanning does nothing until bounds are set.
     */
    private static boolean scanComplete = true;

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearCache();
    }

    public static void clearCache() {
        ORE_CACHE.clear();
        REQUESTED_CHUNKS.clear();
        LAST_SYNCED_TIME.clear();
        currentRequestDimension = null;
        scanComplete = true;
    }

    public static void receive(ResourceKey<Level> dimension, Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> data) {
        long currentTime = System.currentTimeMillis();
        Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> dimCache = ORE_CACHE.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>());
        for (Map.Entry<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> entry : data.entrySet()) {
            dimCache.put(entry.getKey(), entry.getValue());
            LAST_SYNCED_TIME.put(entry.getKey(), currentTime);
        }
        XaeroSurfaceOresMap.markDataDirty();
    }

    public static void updateVisibleBounds(ResourceKey<Level> dimension, int minX, int maxX, int minZ, int maxZ) {
        currentRequestDimension = dimension;
        scanMaxX = maxX;
        scanMinZ = minZ;
        scanMaxZ = maxZ;
        // Each call restarts the sweep from the minimum corner, even if a previous sweep was still
        // in progress.
        currentScanX = minX;
        currentScanZ = minZ;
        scanComplete = false;
    }

    public static void processChunkScanning() {
        if (currentRequestDimension == null || scanComplete) return;

        long currentTime = System.currentTimeMillis();
        List<ChunkPos> toRequest = new ArrayList<>();
        Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> dimCache = ORE_CACHE.getOrDefault(currentRequestDimension, Collections.emptyMap());

        int checksThisFrame = 0;
        final int MAX_CHECKS_PER_FRAME = 2500; 
        final int MAX_REQUESTS_PER_FRAME = 150; 

        // Example: for a 100 by 100 rectangle with everything fresh, 2500 checks per call means
        // the last chunk is checked on the fourth call and the fifth call marks the scan complete.
        // If every chunk is stale, the 150-request cap instead makes the sweep take 67 calls.
        while (checksThisFrame < MAX_CHECKS_PER_FRAME && toRequest.size() < MAX_REQUESTS_PER_FRAME) {
            // Z is the inner loop and X the outer one. The wrap is checked before the position is
            // built, so a column ending exactly at the cap is finished on the next call.
            if (currentScanZ > scanMaxZ) {
                currentScanZ = scanMinZ;
                currentScanX++;
                if (currentScanX > scanMaxX) {
                    scanComplete = true;
                    break;
                }
            }

            ChunkPos cp = new ChunkPos(currentScanX, currentScanZ);
            checksThisFrame++;
            currentScanZ++;

            long lastSync = LAST_SYNCED_TIME.getOrDefault(cp, 0L);
            // A missing timestamp defaults to 0, which makes the chunk stale.
            boolean isFresh = dimCache.containsKey(cp) && (currentTime - lastSync <= 5000);

            if (!isFresh) {
                long lastReq = REQUESTED_CHUNKS.getOrDefault(cp, 0L);
                // A chunk that was never requested defaults to 0, so it is always eligible.
                if (currentTime - lastReq > 5000) {
                    toRequest.add(cp);
                    REQUESTED_CHUNKS.put(cp, currentTime);
                }
            }
        }

        if (!toRequest.isEmpty()) {
            // Splits the requests into payloads of at most 50 chunks, so one call sends at most 3
            // packets.
            for (List<ChunkPos> partition : Lists.partition(toRequest, 50)) {
                PacketDistributor.sendToServer(new RequestSurfaceOresPayload(currentRequestDimension, partition));
            }
        }
    }
}
