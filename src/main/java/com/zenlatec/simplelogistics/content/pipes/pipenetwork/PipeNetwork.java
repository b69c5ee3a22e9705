/*
 * Routes items through pipe networks and keeps the per-network caches that routing depends on. On
 * the server, findRoute and getAllDestinations look up or build a breadth-first scan of the pipe
 * graph, cached per network and start pipe. Candidate targets are then checked against filters,
 * the target's item handler and items already in transit, which registerTransit and
 * unregisterTransit record. On the client, handleClientTransitPayload merges server updates into
 * the active item map, and clientTick advances, re-buckets and expires those items each tick.
 * Inventory listeners and rejection marks stay in static maps until notifyInventoryUpdate or
 * resetCache clears them.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.core.debug.DebugManager;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.protocol.game.DebugPackets;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class PipeNetwork {
    
    /**
     * CALCULATING means a background scan for the start pipe is queued or running, and the caller
     * should ask again on a later tick.
     */
    public enum RouteStatus { SUCCESS, NO_ROUTE, CALCULATING }
    
    /**
     * path holds one encoded step per pipe hop and is null for every status except SUCCESS.
     */
    public record RouteResult(byte[] path, RouteStatus status) {}

    /**
     * Maps a target inventory position to the stacks currently travelling toward it, grouped by
     * entry face. The tracker is removed once its last stack leaves.
     */
    private static final Map<BlockPos, TrafficTracker> TRANSIT_CACHE = new ConcurrentHashMap<>();
    
    /**
     * Maps network id, then start pipe, then target inventory position, to the routes found into
     * that inventory, one per entry face.
     */
    private static final Map<Long, Map<BlockPos, Map<BlockPos, List<CachedRoute>>>> NETWORK_TOPOLOGY_CACHE = new ConcurrentHashMap<>();

    /**
     * Listeners are keyed by dimension and position, so the same coordinates in two dimensions are
     * kept apart.
     */
    private static final Map<GlobalPos, Set<InventoryUpdateListener>> INVENTORY_LISTENERS = new ConcurrentHashMap<>();
    private static final Set<GlobalPos> UNTRUSTED_INVENTORIES = ConcurrentHashMap.newKeySet();
    
    /**
     * Maps target position, then source position, to item hashes that the target refused from that
     * source; notifyInventoryUpdate drops a target's entry.
     */
    private static final Map<BlockPos, Map<BlockPos, Set<Integer>>> REJECTED_ITEMS_CACHE = new ConcurrentHashMap<>();
    
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Client-side only: items being rendered, keyed by transit id, filled by
     * handleClientTransitPayload and expired by clientTick.
     */
    private static final Map<UUID, ItemInPipe> CLIENT_ACTIVE_ITEMS = new ConcurrentHashMap<>();
    
    /**
     * Client-side buckets of transit ids per chunk, kept in step with each item's current client
     * chunk so lookups can be limited by area.
     */
    private static final Map<ChunkPos, Set<UUID>> SPATIAL_PARTITION = new ConcurrentHashMap<>();
    
    /**
     * Start pipes with a background scan in flight; add() returning false is what stops a second
     * scan being queued for the same start.
     */
    private static final Set<BlockPos> ACTIVE_SCANS = ConcurrentHashMap.newKeySet();

    public static Map<ChunkPos, Set<UUID>> getSpatialPartition() {
        return SPATIAL_PARTITION;
    }

    /**
     * entryFace is the face of the target block that items enter through, and pathSteps holds the
     * encoded steps from the start pipe to that face.
     */
    private record CachedRoute(BlockPos targetPos, Direction entryFace, byte[] pathSteps) {}
    /**
     * Holds each handler class's limit rule as computed by getEffectiveLimit, so the class name is
     * only inspected once.
     */
    private static final Map<Class<?>, Integer> HANDLER_LIMIT_CACHE = new ConcurrentHashMap<>();
    /**
     * Capability caches per position and face are dropped after five minutes without access and
     * invalidated on every inventory update at that position.
     */
    private static final Cache<HandlerCacheKey, BlockCapabilityCache<IItemHandler, Direction>> HANDLER_CACHES = 
        CacheBuilder.newBuilder()
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .build();
    private record HandlerCacheKey(GlobalPos pos, Direction face) {}
    
    /**
     * Four daemon threads run the background scans; being daemons, they do not keep the process
     * alive at shutdown.
     */
    private static final ExecutorService ROUTE_EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "SimpleLogistics-Router");
        t.setDaemon(true);
        return t;
    });

    /**
     * Breadth-first search node: fromDir is the direction taken from the parent into pos, and only
     * the root has a null fromDir and parent.
     */
    private static class Node {
        BlockPos pos;
        Direction fromDir;
        Node parent;
        public Node(BlockPos pos, Direction fromDir, Node parent) {
            this.pos = pos; this.fromDir = fromDir; this.parent = parent;
        }
    }

    public static ItemInPipe getClientItem(UUID id) {
        return CLIENT_ACTIVE_ITEMS.get(id);
    }

    /**
     * Runs only on the client, and not while the game is paused or the tick rate is frozen, so
     * items do not drift without server updates.
     */
    public static void clientTick(Level level) {
        if (level == null || !level.isClientSide) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused() || !level.tickRateManager().runsNormally()) return;

        long currentTime = level.getGameTime();

        Iterator<ItemInPipe> it = CLIENT_ACTIVE_ITEMS.values().iterator();
        while (it.hasNext()) {
            ItemInPipe item = it.next();
            
            // An item that has heard nothing from the server for more than 600 game ticks is
            // dropped, which stops stale entries piling up.
            boolean timeout = currentTime - item.getLastClientUpdateTime() > 600;
            
            if (timeout) {
                removeFromClientChunk(item);
                it.remove();
                continue;
            }
            
            float maxProgress = item.getPathLength();
            
            // Progress more than two units past the path end means the item has overshot, so it is
            // removed even without a removal notice.
            if (item.getProgress() > maxProgress + 2.0f) {
                removeFromClientChunk(item);
                it.remove();
                continue;
            }

            item.tickClient(level);

            // The chunk is taken from the interpolated visual position, so the bucket follows what
            // is drawn rather than the last server position.
            BlockPos currentPos = BlockPos.containing(item.getVisualPosition(1f));
            ChunkPos chunkPos = new ChunkPos(currentPos);
            if (item.getCurrentClientChunk() == null || !item.getCurrentClientChunk().equals(chunkPos)) {
                removeFromClientChunk(item);
                item.setCurrentClientChunk(chunkPos);
                SPATIAL_PARTITION.computeIfAbsent(chunkPos, k -> ConcurrentHashMap.newKeySet()).add(item.getTransitId());
            }

            // A graceful removal waits until the item has visually reached the path end. Example:
            // with path length 5 and prevProgress 5.2, a pending item is removed on this tick.
            if (item.getPrevProgress() >= maxProgress && item.isPendingRemoval()) {
                removeFromClientChunk(item);
                it.remove();
            }
        }
    }
    
    /**
     * Removes the item's id from its current chunk bucket; the item's own chunk field is left for
     * the caller to update.
     */
    private static void removeFromClientChunk(ItemInPipe item) {
        if(item.getCurrentClientChunk() != null) {
            Set<UUID> chunkSet = SPATIAL_PARTITION.get(item.getCurrentClientChunk());
            if (chunkSet != null) {
                chunkSet.remove(item.getTransitId());
            }
        }
    }

    /**
     * Applies the four payload sections in order: forced removals first, then additions, progress
     * updates, and finally graceful removals, which only flag items.
     */
    public static void handleClientTransitPayload(SyncPipeTransitPayload payload) {
        // Falls back to time 0 when no client level exists, so update times are still set.
        long currentTime = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0;

        for (UUID forceId : payload.forceRemovals()) {
            ItemInPipe removed = CLIENT_ACTIVE_ITEMS.remove(forceId);
            if (removed != null && removed.getCurrentClientChunk() != null) {
                Set<UUID> chunkSet = SPATIAL_PARTITION.get(removed.getCurrentClientChunk());
                if (chunkSet != null) {
                    chunkSet.remove(forceId);
                }
            }
        }

        for (ItemInPipe incoming : payload.addedItems()) {
            ItemInPipe existing = CLIENT_ACTIVE_ITEMS.get(incoming.getTransitId());
            // A known id is refreshed in place, so render state already on the client object is
            // kept.
            if (existing != null) {
                existing.syncFromServer(incoming);
                existing.setLastClientUpdateTime(currentTime);
            } else {
                // Setting prevProgress equal to progress stops a new item interpolating from zero
                // on its first frame.
                incoming.setPrevProgress(incoming.getProgress());
                incoming.setLastClientUpdateTime(currentTime);
                CLIENT_ACTIVE_ITEMS.put(incoming.getTransitId(), incoming);
                
                ChunkPos cPos = new ChunkPos(incoming.getCurrentPos());
                incoming.setCurrentClientChunk(cPos);
                SPATIAL_PARTITION.computeIfAbsent(cPos, k -> ConcurrentHashMap.newKeySet()).add(incoming.getTransitId());
            }
        }

        for (SyncPipeTransitPayload.ProgressUpdate update : payload.updatedItems()) {
            ItemInPipe existing = CLIENT_ACTIVE_ITEMS.get(update.transitId());
            if (existing != null) {
                // The server wait state is always recorded; local progress is only overwritten
                // when drift gets too large.
                existing.setServerWaitState(update.waiting(), update.progress());
                float diff = existing.getProgress() - update.progress();
                // The client snaps when it runs more than 1.5 ahead or more than 8 behind.
                // Example: client 10 and server 8 give diff 2, so it snaps; client 5 and server 12
                // give diff -7, so it keeps moving and catches up on its own.
                if (diff > 1.5f || diff < -8.0f) {
                    existing.setProgress(update.progress());
                    existing.setPrevProgress(update.progress());
                    existing.setWaiting(update.waiting());
                }
                existing.setLastClientUpdateTime(currentTime);
            }
        }

        for (UUID gracefulId : payload.gracefulRemovals()) {
            ItemInPipe item = CLIENT_ACTIVE_ITEMS.get(gracefulId);
            if (item != null) {
                item.setPendingRemoval(true);
            }
        }
    }

    /**
     * Clears server and client maps and the handler caches together, leaving no route or listener
     * that points at a previous world.
     */
    public static void resetCache() {
        TRANSIT_CACHE.clear();
        NETWORK_TOPOLOGY_CACHE.clear(); 
        INVENTORY_LISTENERS.clear();
        REJECTED_ITEMS_CACHE.clear();
        UNTRUSTED_INVENTORIES.clear();
        HANDLER_LIMIT_CACHE.clear();
        CLIENT_ACTIVE_ITEMS.clear();
        SPATIAL_PARTITION.clear();
        ACTIVE_SCANS.clear();
        HANDLER_CACHES.invalidateAll();
        LOGGER.debug("PipeNetwork caches cleared.");
    }

    public static Set<GlobalPos> getUntrustedInventories() {
        return UNTRUSTED_INVENTORIES;
    }
    
    public static boolean hasSubscribers(GlobalPos pos) { return INVENTORY_LISTENERS.containsKey(pos); }

    /**
     * True only when a scan result is already cached for startPos in its network; no scan is
     * started here.
     */
    public static boolean isNetworkValid(Level level, BlockPos startPos) {
        if (level instanceof ServerLevel serverLevel) {
            PipeGraphManager.PipeNode node = PipeGraphManager.get(serverLevel).getNode(startPos);
            if (node == null) return false;
            Map<BlockPos, ?> netCache = NETWORK_TOPOLOGY_CACHE.get(node.networkId());
            return netCache != null && netCache.containsKey(startPos);
        }
        return false;
    }

    /**
     * Records that targetPos refused this item hash from sourcePos, so callers can skip repeating
     * the attempt until the target's inventory changes.
     */
    public static void markItemAsRejected(BlockPos sourcePos, BlockPos targetPos, int itemHash) {
        REJECTED_ITEMS_CACHE.computeIfAbsent(targetPos, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(sourcePos, k -> ConcurrentHashMap.newKeySet())
                .add(itemHash);
    }

    public static boolean isItemRejectedBy(BlockPos sourcePos, BlockPos targetPos, int itemHash) {
        Map<BlockPos, Set<Integer>> sourcesMap = REJECTED_ITEMS_CACHE.get(targetPos);
        if (sourcesMap == null) return false;
        Set<Integer> rejected = sourcesMap.get(sourcePos);
        if (rejected == null) return false;
        return rejected.contains(itemHash);
    }

    public static void notifyInventoryUpdateFromMixin(Level level, BlockPos pos) {
        notifyInventoryUpdate(level, pos);
    }

    /**
     * Server-side only. Drops cached handlers for the position on the null face and all six faces,
     * then notifies listeners and clears rejection marks.
     */
    public static void notifyInventoryUpdate(Level level, BlockPos pos) {
        if (level == null || level.isClientSide) return;
        GlobalPos globalPos = GlobalPos.of(level.dimension(), pos);

        HANDLER_CACHES.invalidate(new HandlerCacheKey(globalPos, null));
        for (Direction dir : Direction.values()) {
            HANDLER_CACHES.invalidate(new HandlerCacheKey(globalPos, dir));
        }

        // Skips the listener work when nothing is subscribed and nothing is marked rejected
        // anywhere.
        if (INVENTORY_LISTENERS.isEmpty() && REJECTED_ITEMS_CACHE.isEmpty()) return;

        Set<InventoryUpdateListener> listeners = INVENTORY_LISTENERS.get(globalPos);
        if (listeners != null) {
            List<InventoryUpdateListener> toNotify;
            // Listeners are copied under the set's lock and called outside it, so a callback can
            // subscribe or unsubscribe without deadlock or concurrent modification.
            synchronized (listeners) { toNotify = new ArrayList<>(listeners); }

            boolean needsCleanup = false;
            boolean hasValidListeners = false;

            for (InventoryUpdateListener l : toNotify) {
                if (l != null && !l.isListenerRemoved()) {
                    l.onInventoryUpdate(pos);
                    hasValidListeners = true;
                } else {
                    needsCleanup = true;
                }
            }
            
            if (hasValidListeners && DebugManager.showInventoryUpdates && level instanceof ServerLevel serverLevel) {
                DebugPackets.sendGameTestAddMarker(serverLevel, pos, "Update", 0xFFFF0000, 500);
            }

            if (needsCleanup) {
                // Null or removed listeners are pruned only after the notify pass, and only when
                // one was seen.
                synchronized (listeners) { listeners.removeIf(l -> l == null || l.isListenerRemoved()); }
            }
            
            // Once no listener is left, the position's entry and its untrusted mark are both
            // dropped.
            if (listeners.isEmpty()) {
                INVENTORY_LISTENERS.remove(globalPos);
                UNTRUSTED_INVENTORIES.remove(globalPos);
            }
        }
        // The rejection cache is keyed by target, so every source's rejection for this inventory
        // is cleared together.
        REJECTED_ITEMS_CACHE.remove(pos);
    }

    /**
     * Listeners sit in a weak-keyed set, so a listener that is no longer referenced elsewhere
     * drops out without unsubscribing.
     */
    public static void subscribeToUpdates(Level level, BlockPos targetPos, InventoryUpdateListener listener) {
        if (level == null) return;
        GlobalPos globalPos = GlobalPos.of(level.dimension(), targetPos);
        Set<InventoryUpdateListener> set = INVENTORY_LISTENERS.computeIfAbsent(globalPos, k -> Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>())));
        set.add(listener);
        
        BlockEntity be = level.getBlockEntity(targetPos);
        // Trust is re-evaluated on every subscribe, so the untrusted mark follows the block entity
        // present at that moment.
        if (!InventoryStateManager.isTrusted(be)) {
            UNTRUSTED_INVENTORIES.add(globalPos);
        } else {
            UNTRUSTED_INVENTORIES.remove(globalPos);
        }
    }

    /**
     * Adds the stack to the target's traffic under its entry face; a null face goes to the
     * unknown-face list.
     */
    public static void registerTransit(BlockPos target, @Nullable Direction entryFace, ItemStack stack) {
        if (target == null || stack.isEmpty()) return;
        TRANSIT_CACHE.computeIfAbsent(target, k -> new TrafficTracker()).addItem(entryFace, stack);
    }

    /**
     * Removes matching traffic and discards the tracker once it is empty, so TRANSIT_CACHE only
     * holds targets with items on the way.
     */
    public static void unregisterTransit(BlockPos target, @Nullable Direction entryFace, ItemStack stack) {
        if (target == null || stack.isEmpty()) return;
        TrafficTracker tracker = TRANSIT_CACHE.get(target);
        if (tracker != null) {
            tracker.removeItem(entryFace, stack);
            if (tracker.isEmpty()) TRANSIT_CACHE.remove(target);
        }
    }

    /**
     * Drops cached routes for the network at startPos and for the network of each of the six
     * adjacent pipes, so a network on either side of this position is rescanned on next use.
     */
    public static void invalidateNetwork(Level level, BlockPos startPos) {
        if (!(level instanceof ServerLevel serverLevel) || startPos == null) return;
        PipeGraphManager graph = PipeGraphManager.get(serverLevel);
        
        PipeGraphManager.PipeNode node = graph.getNode(startPos);
        if (node != null) {
            NETWORK_TOPOLOGY_CACHE.remove(node.networkId());
        }
        
        for (Direction dir : Direction.values()) {
            PipeGraphManager.PipeNode neighbor = graph.getNode(startPos.relative(dir));
            if (neighbor != null) {
                NETWORK_TOPOLOGY_CACHE.remove(neighbor.networkId());
            }
        }
    }

    public static RouteResult findRoute(Level level, BlockPos startPos, ItemStack stackToCheck, BlockPos targetPos) {
        return findRoute(level, startPos, stackToCheck, targetPos, false);
    }

    /**
     * Returns SUCCESS with a private copy of the first usable cached path to targetPos and shrinks
     * stackToCheck to the amount the target can take; otherwise returns NO_ROUTE, or CALCULATING
     * while a scan is pending.
     */
    public static RouteResult findRoute(Level level, BlockPos startPos, ItemStack stackToCheck, BlockPos targetPos, boolean forceSync) {
        if (!(level instanceof ServerLevel serverLevel)) return new RouteResult(null, RouteStatus.NO_ROUTE);
        
        PipeGraphManager graph = PipeGraphManager.get(serverLevel);
        PipeGraphManager.PipeNode node = graph.getNode(startPos);
        if (node == null) return new RouteResult(null, RouteStatus.NO_ROUTE);

        long netId = node.networkId();
        // The network map is created on a miss, so an async scan has a map to store its result in.
        Map<BlockPos, Map<BlockPos, List<CachedRoute>>> netCache = NETWORK_TOPOLOGY_CACHE.computeIfAbsent(netId, k -> new ConcurrentHashMap<>());
        Map<BlockPos, List<CachedRoute>> knownRoutes = netCache.get(startPos);

        if (knownRoutes == null) {
            if (!forceSync) {
                // Only the first caller for a start pipe queues a scan; later callers get
                // CALCULATING until the result lands in netCache.
                if (ACTIVE_SCANS.add(startPos)) {
                    CompletableFuture.runAsync(() -> {
                        try {
                            Map<BlockPos, List<CachedRoute>> scannedRoutes = scanGraphNetwork(graph, startPos, null);
                            netCache.put(startPos, scannedRoutes);
                        } catch (Exception e) {
                            LOGGER.error("Failed to async scan pipe network", e);
                        } finally {
                            ACTIVE_SCANS.remove(startPos);
                        }
                    }, ROUTE_EXECUTOR);
                }
                return new RouteResult(null, RouteStatus.CALCULATING);
            } else {
                // forceSync runs the scan on the calling thread, so a result is available in this
                // call.
                try {
                    knownRoutes = scanGraphNetwork(graph, startPos, null);
                    netCache.put(startPos, knownRoutes);
                } catch (Exception e) {
                    LOGGER.error("Failed to sync scan pipe network", e);
                    return new RouteResult(null, RouteStatus.NO_ROUTE);
                }
            }
        }

        List<CachedRoute> routesToThisBlock = knownRoutes.get(targetPos);
        if (routesToThisBlock == null) {
            return new RouteResult(null, RouteStatus.NO_ROUTE); 
        }

        // Routes are tried in the order the breadth-first scan found them, so fewer hops come
        // first.
        for (CachedRoute route : routesToThisBlock) {
            var targetInv = getOrCacheHandler(serverLevel, route.targetPos(), route.entryFace());
            if (targetInv == null) continue;

            if (!acceptFilter(serverLevel, stackToCheck, targetPos, route)) continue;

            int acceptedAmount = calculateInsertableAmount(targetInv, stackToCheck, targetPos);
            
            if (acceptedAmount > 0) {
                // Mutates the caller's stack to the accepted amount; callers must pass a stack
                // they expect to be resized.
                stackToCheck.setCount(acceptedAmount);
                // The path is copied so callers cannot alter the cached route.
                return new RouteResult(Arrays.copyOf(route.pathSteps(), route.pathSteps().length), RouteStatus.SUCCESS);
            }
        }

        return new RouteResult(null, RouteStatus.NO_ROUTE);
    }
    
    /**
     * Looks up or creates the capability cache for this position and face; any failure while
     * creating it is logged and gives null, so the route is skipped.
     */
    private static IItemHandler getOrCacheHandler(ServerLevel level, BlockPos pos, Direction face) {
        var key = new HandlerCacheKey(GlobalPos.of(level.dimension(), pos), face);
        try {
            var cache = HANDLER_CACHES.get(key, () -> 
                BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, level, pos, face)
            );
            return cache.getCapability();
        } catch (Exception e) {
            LOGGER.error("Failed to load capability cache for pipe network", e);
            return null;
        }
    }
    
    /**
     * Finds the pipe beside the target on the route's entry face. A missing or powered pipe
     * refuses, and the pipe's filter is only consulted when the graph marks that connection as
     * filtered.
     */
    private static boolean acceptFilter(ServerLevel level, ItemStack stackToCheck, BlockPos targetPos, CachedRoute route) {
        BlockPos pipePos = targetPos.relative(route.entryFace());
        
        PipeGraphManager graph = PipeGraphManager.get(level);
        PipeGraphManager.PipeNode pipeNode = graph.getNode(pipePos);
        if (pipeNode == null || pipeNode.isPowered()) return false;
        
        boolean hasFilter = false;
        for (PipeGraphManager.InventoryConnection inv : pipeNode.inventories()) {
            if (inv.pos().equals(targetPos) && inv.hasFilter()) {
                hasFilter = true;
                break;
            }
        }
        if (!hasFilter) return true;

        // A filtered connection in an unloaded chunk refuses, because its filter block entity
        // cannot be read.
        if (!level.isLoaded(pipePos)) return false;
        
        BlockEntity pipeBe = level.getBlockEntity(pipePos);
        if (pipeBe instanceof PipeBlockEntity pipe) {
            // The filter sits on the pipe's face pointing back at the target, the opposite of the
            // target's entry face.
            PipeFilter destFilter = pipe.getFilter(route.entryFace().getOpposite());
            if (destFilter != null) {
                return destFilter.test(stackToCheck, level);
            }
        }
        return true;
    }
    
    /**
     * Reads cached routes only and returns false on any cache miss, so it never starts a scan.
     */
    public static boolean hasActiveFilter(Level level, BlockPos startPos, BlockPos targetPos) {
        if (!(level instanceof ServerLevel serverLevel)) return false;
        PipeGraphManager graph = PipeGraphManager.get(serverLevel);
        PipeGraphManager.PipeNode node = graph.getNode(startPos);
        if (node == null) return false;

        Map<BlockPos, Map<BlockPos, List<CachedRoute>>> netCache = NETWORK_TOPOLOGY_CACHE.get(node.networkId());
        if (netCache == null) return false;

        Map<BlockPos, List<CachedRoute>> knownRoutes = netCache.get(startPos);
        if (knownRoutes == null) return false;

        List<CachedRoute> routesToThisBlock = knownRoutes.get(targetPos);
        if (routesToThisBlock == null || routesToThisBlock.isEmpty()) return false;

        for (CachedRoute route : routesToThisBlock) {
            BlockPos pipePos = targetPos.relative(route.entryFace());
            PipeGraphManager.PipeNode pipeNode = graph.getNode(pipePos);
            if (pipeNode != null) {
                for (PipeGraphManager.InventoryConnection inv : pipeNode.inventories()) {
                    if (inv.pos().equals(targetPos) && inv.hasFilter()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Nullable
    public static List<BlockPos> getAllDestinations(Level level, BlockPos startPos, @Nullable Direction ignoreDir) {
        return getAllDestinations(level, startPos, ignoreDir, false);
    }

    @Nullable
    public static List<BlockPos> getAllDestinations(Level level, BlockPos startPos, @Nullable Direction ignoreDir, boolean forceSync) {
        if (!(level instanceof ServerLevel serverLevel)) return Collections.emptyList();
        PipeGraphManager graph = PipeGraphManager.get(serverLevel);
        PipeGraphManager.PipeNode node = graph.getNode(startPos);
        if (node == null) return Collections.emptyList();

        long netId = node.networkId();
        Map<BlockPos, Map<BlockPos, List<CachedRoute>>> netCache = NETWORK_TOPOLOGY_CACHE.computeIfAbsent(netId, k -> new ConcurrentHashMap<>());
        Map<BlockPos, List<CachedRoute>> knownRoutes = netCache.get(startPos);

        if (knownRoutes == null) {
            if (!forceSync) {
                if (ACTIVE_SCANS.add(startPos)) {
                    CompletableFuture.runAsync(() -> {
                        try {
                            Map<BlockPos, List<CachedRoute>> scannedRoutes = scanGraphNetwork(graph, startPos, ignoreDir);
                            netCache.put(startPos, scannedRoutes);
                        } catch (Exception e) {
                            LOGGER.error("Failed to async scan pipe network", e);
                        } finally {
                            ACTIVE_SCANS.remove(startPos);
                        }
                    }, ROUTE_EXECUTOR);
                }
                return null;
            } else {
                try {
                    knownRoutes = scanGraphNetwork(graph, startPos, ignoreDir);
                    netCache.put(startPos, knownRoutes);
                } catch (Exception e) {
                    LOGGER.error("Failed to sync scan pipe network", e);
                    return Collections.emptyList();
                }
            }
        }
        // A new list is returned, so callers cannot change the cached key set.
        return new ArrayList<>(knownRoutes.keySet());
    }

    /**
     * Breadth-first search from startPos over graph connections, collecting insert-type inventory
     * connections. ignoreDir excludes both the start pipe's inventory and its neighbour on that
     * side.
     */
    private static Map<BlockPos, List<CachedRoute>> scanGraphNetwork(PipeGraphManager graph, BlockPos startPos, @Nullable Direction ignoreDir) {
        Map<BlockPos, List<CachedRoute>> foundRoutes = new LinkedHashMap<>();
        PipeGraphManager.PipeNode startNode = graph.getNode(startPos);
        if (startNode == null) return foundRoutes;
        
        Queue<Node> queue = new ArrayDeque<>();
        Set<BlockPos> visitedPipes = new HashSet<>();
        
        // Marking the start visited first keeps the search from coming back through it.
        visitedPipes.add(startPos);
        
        for (PipeGraphManager.InventoryConnection inv : startNode.inventories()) {
            if (inv.dir() == ignoreDir || !"INVENTORY_INSERT".equals(inv.type())) continue;
            
            List<CachedRoute> routes = foundRoutes.computeIfAbsent(inv.pos(), k -> new ArrayList<>(1));
            Direction entryFace = inv.dir().getOpposite();
            
            // Inventories on the start pipe get a one-step path using the start pipe's type.
            byte[] path = new byte[1];
            path[0] = ItemInPipe.encodeStep(inv.dir(), PipeGraphManager.getPipeTypeId(startNode.pipeType()));
            routes.add(new CachedRoute(inv.pos(), entryFace, path));
        }
        
        Node rootNode = new Node(startPos, null, null);
        
        for (BlockPos neighbor : startNode.connections()) {
            Direction dir = getDirection(startPos, neighbor);
            if (dir != ignoreDir && dir != null) {
                if (visitedPipes.add(neighbor)) {
                    queue.add(new Node(neighbor, dir, rootNode));
                }
            }
        }

        // Stops after 100000 dequeued nodes, which bounds the time spent on very large networks.
        int checks = 0;
        final int MAX_SEARCH = 100000;

        while (!queue.isEmpty() && checks < MAX_SEARCH) {
            Node current = queue.poll();
            checks++;
            
            PipeGraphManager.PipeNode graphNode = graph.getNode(current.pos);
            if (graphNode == null) continue;

            for (PipeGraphManager.InventoryConnection inv : graphNode.inventories()) {
                if ("INVENTORY_INSERT".equals(inv.type())) {
                    Direction entryFace = inv.dir().getOpposite();
                    List<CachedRoute> routes = foundRoutes.computeIfAbsent(inv.pos(), k -> new ArrayList<>(1));
                    
                    // Only the first route found per entry face is kept; being breadth-first, it
                    // has the fewest hops.
                    if (routes.stream().noneMatch(r -> r.entryFace() == entryFace)) {
                        byte[] parentPath = reconstructPath(current, graph);
                        byte[] fullPath = Arrays.copyOf(parentPath, parentPath.length + 1);
                        fullPath[fullPath.length - 1] = ItemInPipe.encodeStep(inv.dir(), PipeGraphManager.getPipeTypeId(graphNode.pipeType()));
                        
                        routes.add(new CachedRoute(inv.pos(), entryFace, fullPath));
                    }
                }
            }

            for (BlockPos neighbor : graphNode.connections()) {
                // Neighbours are marked visited when queued, not when dequeued, so each pipe is
                // enqueued at most once.
                if (visitedPipes.add(neighbor)) {
                    Direction dir = getDirection(current.pos, neighbor);
                    if (dir != null) {
                        queue.add(new Node(neighbor, dir, current));
                    }
                }
            }
        }
        
        return foundRoutes;
    }

    /**
     * Gives the direction from one position to the other, or null unless they are adjacent along
     * one axis.
     */
    private static Direction getDirection(BlockPos from, BlockPos to) {
        BlockPos diff = to.subtract(from);
        return Direction.fromDelta(diff.getX(), diff.getY(), diff.getZ());
    }

    /**
     * Walks parent links twice, first to count the depth and then to fill the array back to front,
     * so path[0] is the first hop out of the start pipe. Each step pairs the direction of the hop
     * with the pipe type of the node it leaves, or 0 if that node is gone.
     */
    private static byte[] reconstructPath(Node endNode, PipeGraphManager graph) {
        int depth = 0;
        Node curr = endNode;
        while (curr != null && curr.fromDir != null) {
            depth++;
            curr = curr.parent;
        }
        byte[] path = new byte[depth];
        curr = endNode;
        int index = depth - 1;
        while (curr != null && curr.fromDir != null) {
            PipeGraphManager.PipeNode pNode = graph.getNode(curr.parent.pos);
            byte pipeType = pNode != null ? PipeGraphManager.getPipeTypeId(pNode.pipeType()) : 0;
            path[index--] = ItemInPipe.encodeStep(curr.fromDir, pipeType);
            curr = curr.parent;
        }
        return path;
    }

    /**
     * Returns how many of stackToCheck the target can take after space is reserved for everything
     * already heading there. Example: 10 free spaces, 4 of the same item in transit and a new
     * stack of 8 give a batch of 12, 10 inserted, and 10 − 4 = 6 accepted.
     */
    private static int calculateInsertableAmount(IItemHandler handler, ItemStack stackToCheck, BlockPos targetPos) {
        // A single-item probe first checks that at least one slot really accepts the item before
        // the costlier simulation runs.
        ItemStack simStack = stackToCheck.copyWithCount(1);
        boolean physicallyPossible = false;
        
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack inSlot = handler.getStackInSlot(i);
            if (inSlot.isEmpty() || (ItemStack.isSameItemSameComponents(inSlot, simStack) && inSlot.getCount() < handler.getSlotLimit(i))) {
                if (handler.insertItem(i, simStack, true).isEmpty()) {
                    physicallyPossible = true;
                    break;
                }
            }
        }
        
        if (!physicallyPossible) return 0;

        int slots = handler.getSlots();
        List<ItemStack> simulatedInventory = new ArrayList<>(slots);
        for (int i = 0; i < slots; i++) {
            // Slot contents are copied so the simulation never changes the real inventory.
            simulatedInventory.add(handler.getStackInSlot(i).copy());
        }
        
        List<ItemStack> othersWorkload = new ArrayList<>();
        ItemStack targetBatch = stackToCheck.copy();
        int transitVolume = 0;
        
        Item targetItemType = stackToCheck.getItem();
        TrafficTracker tracker = TRANSIT_CACHE.get(targetPos);
        List<ItemStack> incomingTraffic = (tracker != null) ? tracker.getAllTraffic() : Collections.emptyList();
        
        // Items already heading to this target claim space before the new stack does
        if (!incomingTraffic.isEmpty()) {
            for (ItemStack s : incomingTraffic) {
                if (s.isEmpty()) continue;
                
                if (s.getItem() == targetItemType && ItemStack.isSameItemSameComponents(s, stackToCheck)) {
                    transitVolume += s.getCount();
                    targetBatch.grow(s.getCount());
                } else {
                    othersWorkload.add(s);
                }
            }
        }
        
        // Traffic of other item types is placed first, taking slots the same way it will when it
        // arrives.
        for (ItemStack other : othersWorkload) {
            simulateInsertion(handler, simulatedInventory, other);
        }
        
        int totalAttempt = targetBatch.getCount();
        ItemStack remaining = simulateInsertion(handler, simulatedInventory, targetBatch);
        
        int totalInserted = totalAttempt - remaining.getCount();
        
        // Clamped at zero for the case where in-transit items alone already fill the room.
        return Math.max(0, totalInserted - transitVolume);
    }
    
    /**
     * Incremented for each simulateInsertion call, but only while debugging is active.
     */
    public static int simulationCountThisSecond = 0;
    public static int lastSecondSimulationCount = 0;
    
    /**
     * Fills the copied slots in order and shrinks stack by what fits, returning the remainder. A
     * slot counts only when the real handler accepts a one-item simulated insert there, and its
     * capacity comes from getEffectiveLimit.
     */
    private static ItemStack simulateInsertion(IItemHandler originalHandler, List<ItemStack> inv, ItemStack stack) {
        if (DebugManager.isDebugActive()) simulationCountThisSecond++;
        
        if (stack.isEmpty()) return ItemStack.EMPTY;
        
        for (int i = 0; i < inv.size(); i++) {
            ItemStack slotStack = inv.get(i);
            int limit = getEffectiveLimit(originalHandler, i, stack);
            
            int currentCount = slotStack.getCount();
            int space = limit - currentCount;
            
            // Slots holding a different item have no room for this stack whatever their limit.
            if (!slotStack.isEmpty() && !ItemStack.isSameItemSameComponents(slotStack, stack)) {
                space = 0;
            }

            if (space > 0) {
                ItemStack testStack = stack.copyWithCount(1);
                ItemStack result = originalHandler.insertItem(i, testStack, true);
                
                if (result.getCount() != testStack.getCount()) {
                    int toInsert = Math.min(stack.getCount(), space);
                    
                    if (slotStack.isEmpty()) {
                        inv.set(i, stack.copyWithCount(toInsert)); 
                    } else {
                        slotStack.grow(toInsert);
                    }
                    stack.shrink(toInsert);
                    
                    if (stack.isEmpty()) return stack; 
                }
            }
        }
        return stack;
    }

    /**
     * Computes the per-slot capacity used in simulation. Handler classes whose names end with the
     * listed suffixes get fixed caps; other handlers scale the slot limit by the item's max stack
     * size.
     */
    private static int getEffectiveLimit(IItemHandler handler, int slot, ItemStack stack) {
        Class<?> clazz = handler.getClass();
        Integer limitType = HANDLER_LIMIT_CACHE.get(clazz);
    
        // 0 = scaled slot limit, 1 = capped at 16, 2 = capped at 64
        if (limitType == null) {
            String className = clazz.getName();
            if (className.endsWith("ForwardingItemHandler")) {
                limitType = 1;
            } else if (className.endsWith("DeployerItemHandler") || className.endsWith("ProcessingInventory") || className.endsWith("DepotItemHandler")) {
                limitType = 2;
            } else {
                limitType = 0;
            }
            HANDLER_LIMIT_CACHE.put(clazz, limitType);
        }
    
        if (limitType == 1) return Math.min(16, stack.getMaxStackSize());
        if (limitType == 2) return Math.min(64, stack.getMaxStackSize());

        int slotLimit = handler.getSlotLimit(slot);
        int maxStackSize = stack.getMaxStackSize();
        
        // A slot limit of exactly 99 is treated like a normal slot and capped at 64 or the max
        // stack size.
        if (slotLimit == 99) return Math.min(64, maxStackSize);
        
        // Scales the limit by max stack size over 64, and never goes below min(slotLimit,
        // maxStack). Example: slot limit 1024 with max stack 16 gives 256; slot limit 64 with max
        // stack 16 gives 16.
        int calculated = (int) (((long) slotLimit * maxStackSize) / 64);
        return Math.max(calculated, Math.min(slotLimit, maxStackSize));
    }

    /**
     * Returns copies, or an empty list when nothing is heading to pos.
     */
    public static List<ItemStack> getAllIncomingTraffic(BlockPos pos) {
        TrafficTracker tracker = TRANSIT_CACHE.get(pos);
        if (tracker == null) return Collections.emptyList();
        return tracker.getAllTraffic(); 
    }

    /**
     * Holds in-transit stacks for one target, merging equal items per entry face; every method
     * locks the tracker because routing threads and the server thread can use it at once.
     */
    private static class TrafficTracker {
        private final Map<Direction, List<ItemStack>> faceTraffic = new HashMap<>();
        private final List<ItemStack> unknownFaceTraffic = new ArrayList<>();

        /**
         * Copies are returned because callers grow and shrink them during simulation.
         */
        public synchronized List<ItemStack> getAllTraffic() {
            List<ItemStack> all = new ArrayList<>();
            for (List<ItemStack> list : faceTraffic.values()) {
                for (ItemStack s : list) all.add(s.copy());
            }
            for (ItemStack s : unknownFaceTraffic) all.add(s.copy());
            return all;
        }

        /**
         * A matching stack has its count grown in place; otherwise a copy is stored, so the
         * caller's stack is never held.
         */
        public synchronized void addItem(@Nullable Direction face, ItemStack stack) {
            List<ItemStack> list = (face != null) 
                ? faceTraffic.computeIfAbsent(face, k -> new ArrayList<>()) 
                : unknownFaceTraffic;

            for (ItemStack existing : list) {
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    existing.grow(stack.getCount());
                    return;
                }
            }
            list.add(stack.copy());
        }

        /**
         * Removes from the named face first, then unknown-face traffic, then any face, so a
         * removal logged under a different face than the add still balances the totals.
         */
        public synchronized void removeItem(@Nullable Direction face, ItemStack stack) {
            int amountToRemove = stack.getCount();
            
            if (face != null && faceTraffic.containsKey(face)) {
                amountToRemove = removeAmountFromList(faceTraffic.get(face), stack, amountToRemove);
            }
            
            if (amountToRemove <= 0) return;
            
            amountToRemove = removeAmountFromList(unknownFaceTraffic, stack, amountToRemove);
            if (amountToRemove <= 0) return;
            
            for (List<ItemStack> list : faceTraffic.values()) {
                amountToRemove = removeAmountFromList(list, stack, amountToRemove);
                if (amountToRemove <= 0) return;
            }
        }
        
        /**
         * Shrinks matching stacks until the amount is used up, drops stacks that reach zero, and
         * returns the amount still to remove.
         */
        private int removeAmountFromList(List<ItemStack> list, ItemStack stack, int amountToRemove) {
            Iterator<ItemStack> it = list.iterator();
            while (it.hasNext() && amountToRemove > 0) {
                ItemStack existing = it.next();
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    int available = existing.getCount();
                    int toRemove = Math.min(available, amountToRemove);
                    existing.shrink(toRemove);
                    amountToRemove -= toRemove;
                    
                    if (existing.isEmpty() || existing.getCount() <= 0) {
                        it.remove();
                    }
                }
            }
            return amountToRemove;
        }

        /**
         * True only when every face list and the unknown-face list are empty, which is when
         * unregisterTransit discards the tracker.
         */
        public synchronized boolean isEmpty() {
            if (!unknownFaceTraffic.isEmpty()) return false;
            for (List<ItemStack> list : faceTraffic.values()) {
                if (!list.isEmpty()) return false;
            }
            return true;
        }
    }
}
