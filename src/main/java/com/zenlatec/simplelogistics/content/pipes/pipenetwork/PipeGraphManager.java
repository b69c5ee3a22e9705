/*
 * Keeps a saved, per-level graph of pipe nodes keyed by block position, each with its pipe
 * neighbours, the inventories beside it and a network id, and moves ItemInPipe entries along
 * precomputed paths through that graph. Block changes call addOrUpdateNode or removeNode, which
 * keep neighbour links symmetric and re-tag connected parts by breadth-first flood fills. Each
 * tick, tickTransit promotes queued items and advances the rest. It checks every step against the
 * graph and reroutes through PipeNetwork when a path breaks, a wait ends or an endpoint refuses
 * items; items that nothing accepts are dropped into the world. Every destination change is
 * mirrored in PipeNetwork's transit registrations: the stack is unregistered before rerouting and
 * registered again for each new route. At the end of each tick, per-player sets of known item ids
 * turn the changes into delta packets, limited to view range or an open radar view; the graph and
 * items are also written to and read from NBT and exported as JSON.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorMenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * One instance per ServerLevel, obtained through get; changes below call setDirty so that the
 * level writes the new state when it saves.
 */
public class PipeGraphManager extends SavedData {

    /**
     * Read once when the class loads. When true, item positions go through the compat toGlobalPos
     * helper before any distance test against players.
     */
    private static final boolean IS_SABLE_LOADED = ModList.get().isLoaded("sable");

    // Pipe type IDs for data synchronization
    public static final byte TYPE_OAK = 0;
    public static final byte TYPE_COPPER = 1;
    public static final byte TYPE_IRON = 2;
    public static final byte TYPE_GOLDEN = 3;
    public static final byte TYPE_DIAMOND = 4;
    /**
     * Has the same value as TYPE_OAK, so getSpeed's default branch gives any unrecognised name the
     * oak speed.
     */
    public static final byte TYPE_UNKNOWN = 0; // Fallback for unrecognized types

    // --- DATA STRUCTURES ---
    public record InventoryConnection(BlockPos pos, Direction dir, String type, boolean hasFilter) {}
    /**
     * connections holds the positions of neighbouring pipe nodes and is edited in place by
     * addOrUpdateNode and removeNode, so it must stay a mutable set. networkId marks the connected
     * part the node was last flood-filled into.
     */
    public record PipeNode(String pipeType, Set<BlockPos> connections, Set<InventoryConnection> inventories, boolean isPowered, long networkId) {
        // Safe copy preserving ID
        public PipeNode withNetworkId(long newId) {
            // The new record reuses the same connection and inventory set instances, so later
            // in-place edits made through either record are seen by both.
            return new PipeNode(this.pipeType, this.connections, this.inventories, this.isPowered, newId);
        }
    }

    /**
     * Only pipe blocks have entries. A transit item whose current position is missing from this
     * map is treated as sitting in a broken pipe and is dropped during the tick.
     */
    private final Map<BlockPos, PipeNode> nodes = new ConcurrentHashMap<>();
    /**
     * The copy-on-write list lets tickTransit iterate a snapshot while it collects removals and
     * additions, which are applied only after the loop.
     */
    private final List<ItemInPipe> transitItems = new CopyOnWriteArrayList<>();
    /**
     * Filled by addTransitItem. Entries join transitItems only at the start of the next
     * tickTransit, and save writes them too.
     */
    private final List<ItemInPipe> pendingTransitItems = new CopyOnWriteArrayList<>();
    /**
     * Holds the per-position answer of requiresContinuousPolling. An entry stays until
     * invalidatePollingCache removes it, which addOrUpdateNode does for every inventory neighbour
     * it scans.
     */
    private final Map<BlockPos, Boolean> continuousPollingCache = new ConcurrentHashMap<>();

    // --- PLAYER VISIBILITY TRACKING (BROADCAST OPTIMIZATION) ---
    // Tracks which item UUIDs each player currently "knows" about.
    // Used to calculate the delta (New Items, Updates, Removed Items) instead of sending full snapshots.
    private final Map<UUID, Set<UUID>> playerKnownItems = new ConcurrentHashMap<>();

    // Global timer for periodic progress synchronization to players
    private int visibilitySyncTimer = 0;

    // --- PIPE NETWORK IDENTIFIER GENERATION ---
    private long nextNetworkId = 1;

    /**
     * New worlds build a fresh instance, and saved worlds go through load; get stores the result
     * in the level's data storage under the fixed name below.
     */
    public static final Factory<PipeGraphManager> FACTORY = new Factory<>(
            PipeGraphManager::new,
            PipeGraphManager::load,
            DataFixTypes.LEVEL
    );

    /**
     * Returns the same instance on every call for a given level, creating or loading it the first
     * time.
     */
    public static PipeGraphManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "simplelogistics_pipe_graph");
    }

    /**
     * Returns null for a position that has no pipe node.
     */
    public PipeNode getNode(BlockPos pos) {
        return nodes.get(pos);
    }

    // Synchronized retrieves the next unique incremental ID for the network
    public synchronized long getNextNetworkId() {
        // Post-increment hands out the current value. Marking the data dirty makes the advanced
        // counter persist, so ids handed out before a reload are not handed out again.
        long id = nextNetworkId++;
        setDirty();
        return id;
    }

    public void addTransitItem(ItemInPipe item) {
        // The item is not added straight to transitItems, so an item queued mid-tick is neither
        // moved nor synced until the next tickTransit picks it up.
        pendingTransitItems.add(item);
        setDirty();
    }

    // --- CORE TICK ENGINE ---

    public void tickTransit(ServerLevel level) {
        // Starts with the queued items. The reroute helpers append the split or remainder items
        // they create, so everything in this list joins transitItems and is offered to players
        // after the loop.
        List<ItemInPipe> itemsToAdd = new ArrayList<>();

        if (!pendingTransitItems.isEmpty()) {
            itemsToAdd.addAll(pendingTransitItems);
            pendingTransitItems.clear();
        }

        // With nothing in flight, every player's known set is cleared and no packet is sent.
        if (transitItems.isEmpty() && itemsToAdd.isEmpty()) {
            if (!playerKnownItems.isEmpty()) playerKnownItems.clear();
            return;
        }

        // Promoting pending items counts as a change on its own, so the data is marked dirty even
        // on a tick where nothing moves.
        boolean changed = !itemsToAdd.isEmpty();

        List<ItemInPipe> itemsToRemove = new ArrayList<>();
        List<ItemInPipe> itemsToUpdate = new ArrayList<>();
        List<ItemInPipe> globalGracefulRemoved = new ArrayList<>();
        List<UUID> globalForceRemoved = new ArrayList<>();

        for (ItemInPipe item : transitItems) {

            // --- BROKEN PATH CHECK (Real-time redundancy) ---
            if (!item.isWaiting()) {
                // Progress counts path steps, and its integer part is the index of the step last
                // completed. A change in the integer part means the item crossed into a new block
                // this tick.
                float prevProg = item.getProgress();
                item.tickServer(this);
                float currProg = item.getProgress();

                int prevIndex = (int) prevProg;
                int currIndex = (int) currProg;

                // Only step boundaries inside the path are checked, because reaching the path
                // length means arrival, which the isFinished branch handles. Example: progress 2.9
                // to 3.1 with path length 5 gives indexes 2 and 3. previousPos is then startPos
                // moved along directions 0 and 1, and enteredPos is one more step along direction
                // 2.
                if (currIndex > prevIndex && currIndex < item.getPathLength()) {
                    BlockPos previousPos = item.getStartPos();
                    for (int i = 0; i < currIndex - 1; i++) {
                        previousPos = previousPos.relative(item.getPathDirection(i));
                    }

                    Direction directionTaken = item.getPathDirection(currIndex - 1);
                    BlockPos enteredPos = previousPos.relative(directionTaken);

                    // The move is valid only if the block being left is still a node that links to
                    // the entered position as a pipe or as an inventory. A missing node also
                    // counts as invalid.
                    PipeNode prevNode = nodes.get(previousPos);
                    boolean isValidMove = false;

                    if (prevNode != null) {
                        if (prevNode.connections().contains(enteredPos)) {
                            isValidMove = true;
                        } else {
                            for (InventoryConnection inv : prevNode.inventories()) {
                                if (inv.pos().equals(enteredPos)) {
                                    isValidMove = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!isValidMove) {
                        // Computed from the path before it is cut, because this face is the key
                        // the transit was registered under.
                        Direction originalEntryFace = (item.getPathLength() == 0)
                                ? Direction.UP
                                : item.getLastPathDirection().getOpposite();

                        PipeNetwork.unregisterTransit(item.getFinalDestination(), originalEntryFace, item.getStack());

                        // Pinning progress to the step boundary and cutting the path to currIndex
                        // steps makes recalculateRoute resolve its node to previousPos, the last
                        // block that passed the check, and route from there.
                        item.setProgress(currIndex);
                        item.setPrevProgress(currIndex);

                        // Truncate the route at the current index
                        byte[] safePath = Arrays.copyOf(item.getPathBytes(), currIndex);
                        item.setPath(safePath);

                        // isAtValidEndpoint is false, so the stack is dropped rather than held if
                        // no destination is reachable.
                        recalculateRoute(level, item, itemsToAdd, itemsToUpdate, itemsToRemove, globalGracefulRemoved, globalForceRemoved, false, true);
                        changed = true;
                        continue;
                    }
                }
            } else if (!item.isFinished()) {
                item.decrementCooldown();
                if (item.getInsertionCooldown() <= 0) {
                    recalculateRoute(level, item, itemsToAdd, itemsToUpdate, itemsToRemove, globalGracefulRemoved, globalForceRemoved, false, true);
                    changed = true;
                    continue;
                }
            }

            // Reached both by items that just arrived and by finished items that are waiting at an
            // endpoint.
            if (item.isFinished()) {
                handleEndpointInsertion(level, item, itemsToAdd, itemsToUpdate, itemsToRemove, globalGracefulRemoved, globalForceRemoved);
                changed = true;
                continue;
            }

            // --- SAFETY CHECK FOR BROKEN BLOCKS (Ghost Pipes) ---
            BlockPos currentServerPos = item.getCurrentPos();

            // Covers a pipe that is gone from the graph while an item is still inside it: the item
            // is dropped at its visual position, unregistered and force-removed on clients.
            if (!nodes.containsKey(currentServerPos)) {
                Vec3 dropPos = item.getVisualPosition(1.0f);
                Direction exitDir = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection();

                exactDrop(level, dropPos, item.getStack(), exitDir);
                level.playSound(null, BlockPos.containing(dropPos), SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 0.3f, 0.5f);

                Direction entryFace = (item.getPathLength() == 0)
                        ? Direction.UP
                        : item.getLastPathDirection().getOpposite();

                PipeNetwork.unregisterTransit(item.getFinalDestination(), entryFace, item.getStack());

                itemsToRemove.add(item);
                globalForceRemoved.add(item.getTransitId());

                changed = true;
            }
        }

        // Applied only after the loop, because recalculateRoute and handleEndpointInsertion only
        // collect their changes in these lists.
        if (!itemsToRemove.isEmpty()) {
            transitItems.removeAll(itemsToRemove);
        }

        if (!itemsToAdd.isEmpty()) {
            transitItems.addAll(itemsToAdd);
        }

        if (changed) setDirty();

        visibilitySyncTimer++;
        // On every 40th call, each in-range known item also gets a progress update, even if it did
        // not change.
        boolean doPeriodicSync = visibilitySyncTimer >= 40;
        if (doPeriodicSync) {
            visibilitySyncTimer = 0;
        }

        // Runs on every tick that has items, even with no changes, so players who move into or out
        // of range still get adds and removals.
        updatePlayerVisibilityBatched(level, itemsToAdd, itemsToUpdate, globalGracefulRemoved, globalForceRemoved, doPeriodicSync);
    }

    /**
     * Calculates interest zones and sends a unique, optimized batch per player.
     * Combines spatial proximity with Radar Monitor state.
     */
    private void updatePlayerVisibilityBatched(ServerLevel level,
                                               List<ItemInPipe> globalAdded,
                                               List<ItemInPipe> globalUpdated,
                                               List<ItemInPipe> globalGracefulItems,
                                               List<UUID> globalForce,
                                               boolean doPeriodicSync) {

        // Convert view distance (chunks) to blocks and add padding.
        int viewDistance = level.getServer().getPlayerList().getViewDistance() * 16;
        // Example: a view distance of 10 chunks gives 160 blocks, and adding the 32-block padding
        // gives 192, so the limit is 36864 squared blocks.
        double maxDistSqr = (viewDistance + 32.0) * (viewDistance + 32.0);
        List<ServerPlayer> players = level.players();

        // Drops the known sets of players no longer found in this level. A player who returns
        // starts with an empty set and is sent every nearby item afresh.
        playerKnownItems.keySet().removeIf(uuid -> level.getPlayerByUUID(uuid) == null);

        for (ServerPlayer player : players) {
            Set<UUID> knownItems = playerKnownItems.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet());

            List<ItemInPipe> playerToAdd = new ArrayList<>();
            List<SyncPipeTransitPayload.ProgressUpdate> playerToUpdate = new ArrayList<>();
            List<UUID> playerGraceful = new ArrayList<>();
            List<UUID> playerForce = new ArrayList<>();

            // A gracefully removed item goes into the add list as well as the graceful list, but
            // only for players who knew it; players who never saw it get nothing.
            for (ItemInPipe removedItem : globalGracefulItems) {
                UUID removedId = removedItem.getTransitId();
                if (knownItems.remove(removedId)) {
                    playerGraceful.add(removedId);
                    playerToAdd.add(removedItem);
                }
            }
            // Force removals likewise reach only players whose set held the id, and the id leaves
            // the set in the same step.
            for (UUID removedId : globalForce) {
                if (knownItems.remove(removedId)) {
                    playerForce.add(removedId);
                }
            }


            // Only a player who currently has the radar monitor menu open gets the radar bypass
            // below.
            boolean isRadarActive = player.containerMenu instanceof RadarMonitorMenu;
            RadarMonitorMenu radarMenu = isRadarActive ? (RadarMonitorMenu) player.containerMenu : null;

            // Iterates the list after this tick's additions, so new and split items are judged by
            // range here too.
            for (ItemInPipe item : transitItems) {
                BlockPos targetPos = item.getCurrentPos();

                // Sable / Dimensional coordinate translation
                if (IS_SABLE_LOADED) {
                    // The block centre is converted to a global position and back to a block, so
                    // the distance test uses the translated position.
                    Vec3 globalVec = com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil.toGlobalPos(level, Vec3.atCenterOf(targetPos));
                    targetPos = net.minecraft.core.BlockPos.containing(globalVec);
                }

                double targetX = targetPos.getX() + 0.5;
                double targetY = targetPos.getY() + 0.5;
                double targetZ = targetPos.getZ() + 0.5;

                boolean inRange = player.distanceToSqr(targetX, targetY, targetZ) <= maxDistSqr;

                // Smart Radar Tracking logic
                if (!inRange && isRadarActive && radarMenu.remoteViewPos != null) {
                    boolean inSameDim = radarMenu.remoteViewPos.dimension().equals(level.dimension());
                    if (inSameDim) {
                        double radarDistSqr = radarMenu.remoteViewPos.pos().distSqr(targetPos);
                        if (radarDistSqr <= maxDistSqr) {
                            inRange = true;
                        }
                    }
                }

                UUID itemId = item.getTransitId();
                boolean knowsItem = knownItems.contains(itemId);

                // Order of tests: an unknown item is sent whole, and a known item that is in this
                // tick's added list is sent whole again. Any other known item gets only its
                // progress and waiting flag, and only when it changed or on the periodic sync.
                if (inRange) {
                    if (!knowsItem) {
                        knownItems.add(itemId);
                        playerToAdd.add(item);
                    }
                    else if (globalAdded.contains(item)) {
                        playerToAdd.add(item);
                    }
                    else if (globalUpdated.contains(item) || doPeriodicSync) {
                        playerToUpdate.add(new SyncPipeTransitPayload.ProgressUpdate(item.getTransitId(), item.getProgress(), item.isWaiting()));
                    }
                }
                else {
                    // Leaving range is reported as a force removal and the id is forgotten, so
                    // coming back later triggers a full add.
                    if (knowsItem) {
                        knownItems.remove(itemId);
                        playerForce.add(itemId);
                    }
                }
            }

            // Players with nothing new get no packet.
            if (!playerToAdd.isEmpty() || !playerToUpdate.isEmpty() || !playerGraceful.isEmpty() || !playerForce.isEmpty()) {
                player.connection.send(new SyncPipeTransitPayload(
                        playerToAdd,
                        playerToUpdate,
                        playerGraceful,
                        playerForce
                ));
            }
        }
    }

    /**
     * Handles item insertion into terminal blocks (Inventory/Terminals).
     * Manages partial insertion and route recalculation for the remainder.
     */
    private void handleEndpointInsertion(ServerLevel level, ItemInPipe item,
                                         List<ItemInPipe> itemsToAdd,
                                         List<ItemInPipe> itemsToUpdate,
                                         List<ItemInPipe> itemsToRemove,
                                         List<ItemInPipe> globalGraceful,
                                         List<UUID> globalForce) {
        // The cooldown is decremented on every call, so an item told to wait 10 ticks retries on
        // the 10th call.
        item.decrementCooldown();
        if (item.getInsertionCooldown() > 0) return;

        BlockPos dest = item.getFinalDestination();

        // An unloaded destination is not probed. The item waits and retries in 10 ticks, and only
        // the first switch to waiting is sent to clients as an update.
        if (!level.isLoaded(dest)) {
            if (!item.isWaiting()) {
                item.setWaiting(true);
                itemsToUpdate.add(item);
            }
            item.setInsertionCooldown(10);
            return;
        }

        // The destination face the item enters through is the opposite of its last step; an empty
        // path uses UP.
        Direction insertFace = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection().getOpposite();
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, dest, insertFace);

        if (handler != null) {
            int originalCount = item.getStack().getCount();
            // Example: with 64 items and a handler that takes 40, the remainder is 24. 40 are
            // unregistered from the destination, the item shrinks to 24 and is rerouted as being
            // at a valid endpoint, so it waits rather than drops if nothing else accepts it.
            ItemStack remainder = ItemHandlerHelper.insertItem(handler, item.getStack(), false);
            int inserted = originalCount - remainder.getCount();

            if (inserted > 0) {
                ItemStack insertedStack = item.getStack().copy();
                insertedStack.setCount(inserted);
                PipeNetwork.unregisterTransit(dest, insertFace, insertedStack);
            }

            if (remainder.isEmpty()) {
                itemsToRemove.add(item);
                globalGraceful.add(item);
            } else {
                item.getStack().setCount(remainder.getCount());
                // Progress is set to the path length, so recalculateRoute places the item at the
                // last pipe before the destination and takes the last step's direction as its edge
                // direction.
                item.setProgress(item.getPathLength());
                item.setPrevProgress(item.getPathLength());
                recalculateRoute(level, item, itemsToAdd, itemsToUpdate, itemsToRemove, globalGraceful, globalForce, true, true);
            }
        } else {
            // With no item handler on that face, the stack is rerouted as not being at a valid
            // endpoint, so it is dropped if no other destination takes it.
            item.setProgress(item.getPathLength());
            item.setPrevProgress(item.getPathLength());
            recalculateRoute(level, item, itemsToAdd, itemsToUpdate, itemsToRemove, globalGraceful, globalForce, false, true);
        }
    }

    /**
     * Recalculates the path for an item currently in transit.
     * Supports splitting the delivery across multiple destinations.
     */
    private void recalculateRoute(ServerLevel level, ItemInPipe item,
                                  List<ItemInPipe> itemsToAdd,
                                  List<ItemInPipe> itemsToUpdate,
                                  List<ItemInPipe> itemsToRemove,
                                  List<ItemInPipe> globalGraceful,
                                  List<UUID> globalForce,
                                  boolean isAtValidEndpoint,
                                  boolean forceSync) {
        // Maps progress to the path node to route from. An exact integer n means step n has just
        // finished, giving node n-1 (0 at the start), while a fraction such as 3.4 gives 3. The
        // result is then clamped to the last node of the path.
        int nodeIndex;
        if (item.getProgress() == Math.floor(item.getProgress())) {
            nodeIndex = Math.max(0, (int)item.getProgress() - 1);
        } else {
            nodeIndex = (int)item.getProgress();
        }

        nodeIndex = Math.min(nodeIndex, Math.max(0, item.getPathLength() - 1));

        // Walks the path from its start to that node; the resulting position is the starting point
        // of every new route.
        BlockPos currentPos = item.getStartPos();
        for (int i = 0; i < nodeIndex; i++) {
            currentPos = currentPos.relative(item.getPathDirection(i));
        }

        // Finds the direction of the step the item is on or has just completed; progress 3.0 and
        // 2.4 both ceil to 3 and so give direction index 2. Outside the path it falls back to the
        // last step, then to the extraction direction, then to DOWN.
        int ceilIndex = (int) Math.ceil(item.getProgress());
        Direction edgeDir;

        if (ceilIndex > 0 && ceilIndex <= item.getPathLength()) {
            edgeDir = item.getPathDirection(ceilIndex - 1);
        } else if (item.getPathLength() > 0) {
            edgeDir = item.getLastPathDirection();
        } else {
            edgeDir = (item.getExtractionDir() != null) ? item.getExtractionDir() : Direction.DOWN;
        }

        // The whole stack is unregistered from its old destination before the search. Each branch
        // below that keeps the item waiting registers it back under the same key.
        ItemStack remainingToRoute = item.getStack().copy();
        Direction oldInsertFace = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection().getOpposite();
        PipeNetwork.unregisterTransit(item.getFinalDestination(), oldInsertFace, remainingToRoute);

        // Pass forceSync through to the destination lookup
        List<BlockPos> destinations = PipeNetwork.getAllDestinations(level, currentPos, null, forceSync);

        // A null list means the destination lookup could not answer yet, so the item waits 5 ticks
        // and keeps its old registration.
        if (destinations == null) {
            // Destinations unavailable: re-register the transit and wait.
            if (!item.isWaiting()) {
                item.setWaiting(true);
                itemsToUpdate.add(item);
            }
            item.setInsertionCooldown(5);
            PipeNetwork.registerTransit(item.getFinalDestination(), oldInsertFace, remainingToRoute);
            return;
        }

        // At an endpoint, the item waits on its old destination for 10 ticks. Anywhere else it is
        // dropped and removed gracefully, and its registration stays removed.
        if (destinations.isEmpty()) {
            // No valid destination found.
            if (isAtValidEndpoint) {
                if (!item.isWaiting()) {
                    item.setWaiting(true);
                    itemsToUpdate.add(item);
                }
                item.setInsertionCooldown(10);
                PipeNetwork.registerTransit(item.getFinalDestination(), oldInsertFace, remainingToRoute);
            } else {
                // Physically drop the item when no destination is reachable
                Vec3 dropPos = item.getVisualPosition(1.0f);
                Direction exitDir = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection();

                exactDrop(level, dropPos, remainingToRoute, exitDir);
                level.playSound(null, BlockPos.containing(dropPos), SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 0.3f, 0.5f);

                itemsToRemove.add(item);
                globalGraceful.add(item);
            }
            return;
        }

        boolean isFirst = true;
        boolean calculating = false;

        // --- DISTRIBUTION LOOP ---
        for (BlockPos dest : destinations) {
            if (remainingToRoute.isEmpty()) break;

            // findRoute gets a copy, and the count left in that copy afterwards is taken as the
            // amount this destination accepts. Example: with 64 to route and the copy coming back
            // at 16, 16 split off into a new item and 48 go on to the next destination.
            ItemStack checkStack = remainingToRoute.copy();
            PipeNetwork.RouteResult routeResult = PipeNetwork.findRoute(level, currentPos, checkStack, dest, forceSync);

            // A destination still being calculated is skipped but remembered, so leftovers wait
            // briefly instead of being dropped.
            if (routeResult.status() == PipeNetwork.RouteStatus.CALCULATING) {
                calculating = true;
                continue;
            }

            if (routeResult.status() == PipeNetwork.RouteStatus.SUCCESS && routeResult.path() != null && routeResult.path().length > 0) {
                int accepted = checkStack.getCount();
                ItemStack routedStack = remainingToRoute.split(accepted);

                byte[] newPath = routeResult.path();
                Direction entryFace = ItemInPipe.decodeDirection(newPath[newPath.length - 1]).getOpposite();

                // Each successful share becomes a new item with a fresh id. It starts at the
                // current node with progress 0 and its own path, and is registered at its
                // destination under the face opposite its last step.
                ItemInPipe newItem = new ItemInPipe(
                        UUID.randomUUID(), routedStack, currentPos, newPath, edgeDir, 0.0f
                );

                itemsToAdd.add(newItem);
                PipeNetwork.registerTransit(dest, entryFace, routedStack);

                // The original is removed only once, on the first success, and as a force removal,
                // since the new items carry its contents on clients.
                if (isFirst) {
                    itemsToRemove.add(item);
                    globalForce.add(item.getTransitId());
                    isFirst = false;
                }
            }
        }

        // --- LEFTOVERS HANDLING ---
        if (!remainingToRoute.isEmpty()) {
            // No route succeeded but some are still calculating. The original keeps the leftover
            // count, waits 2 ticks and is registered again under its old destination.
            if (calculating && isFirst) {
                item.getStack().setCount(remainingToRoute.getCount());
                if (!item.isWaiting()) {
                    item.setWaiting(true);
                    itemsToUpdate.add(item);
                }
                item.setInsertionCooldown(2);
                PipeNetwork.registerTransit(item.getFinalDestination(), oldInsertFace, remainingToRoute);
            }
            else if (isAtValidEndpoint || calculating) {
                if (isFirst) {
                    item.getStack().setCount(remainingToRoute.getCount());
                    if (!item.isWaiting()) {
                        item.setWaiting(true);
                        itemsToUpdate.add(item);
                    }
                    item.setInsertionCooldown(10);
                    PipeNetwork.registerTransit(item.getFinalDestination(), oldInsertFace, remainingToRoute);
                } else {
                    // The remainder keeps only the old last step as its path, or none when the old
                    // path was empty, and the entry face below is taken from that step.
                    byte[] remainderPath = item.getPathLength() == 0
                            ? new byte[0]
                            : new byte[]{ item.getPathBytes()[item.getPathLength() - 1] };

                    ItemInPipe waitingRemainder = new ItemInPipe(
                            UUID.randomUUID(), remainingToRoute, currentPos, remainderPath, edgeDir, 0.0f
                    );
                    waitingRemainder.setWaiting(true);
                    // Retries after 2 ticks if some destination was still calculating, otherwise
                    // after 10.
                    waitingRemainder.setInsertionCooldown(calculating ? 2 : 10);
                    itemsToAdd.add(waitingRemainder);

                    Direction remainderEntryFace = waitingRemainder.getPathLength() == 0
                            ? Direction.UP
                            : waitingRemainder.getLastPathDirection().getOpposite();

                    PipeNetwork.registerTransit(waitingRemainder.getFinalDestination(), remainderEntryFace, remainingToRoute);
                }
            }
            else {
                // Neither waiting case applies, so the leftover is dropped. The original is
                // removed gracefully only if no share was routed, because otherwise it was already
                // force-removed.
                Vec3 dropPos = item.getVisualPosition(1.0f);
                Direction exitDir = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection();

                exactDrop(level, dropPos, remainingToRoute, exitDir);
                level.playSound(null, BlockPos.containing(dropPos), SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 0.3f, 0.5f);

                if (isFirst) {
                    itemsToRemove.add(item);
                    globalGraceful.add(item);
                }
            }
        }
    }

    /**
     * Drops an item entity with velocity based on exit direction.
     * Starts completely at (0,0,0) if no direction is provided.
     */
    private void exactDrop(ServerLevel level, Vec3 pos, ItemStack stack, @Nullable Direction exitDir) {
        // An empty stack spawns nothing.
        if (stack.isEmpty()) return;
        ItemEntity itemEntity = new ItemEntity(level, pos.x, pos.y, pos.z, stack);

        if (exitDir != null) {
            double speed = 0.05; // Base velocity for aesthetics
            // Example: exit direction UP gives a motion of (0, 0.05, 0), a small push out of the
            // pipe face.
            itemEntity.setDeltaMovement(exitDir.getStepX() * speed, exitDir.getStepY() * speed, exitDir.getStepZ() * speed);
        } else {
            itemEntity.setDeltaMovement(0, 0, 0);
        }

        level.addFreshEntity(itemEntity);
    }

    // --- SYNCHRONIZATION & NETWORK ---

    /**
     * Broadcasts a single item's state change to nearby clients.
     * Updates the per-player visibility map to maintain delta-sync integrity.
     */
    public void syncItemStatusToClients(ServerLevel level, ItemInPipe item, boolean isRemove) {
        // Removal goes through the known sets, so only players who had been sent the item are
        // told.
        if (isRemove) {
            broadcastRemoveToKnownPlayers(level, item.getTransitId());
            return;
        }

        int viewDistance = level.getServer().getPlayerList().getViewDistance() * 16;
        double maxDistSqr = (viewDistance + 32.0) * (viewDistance + 32.0);

        BlockPos targetPos = item.getCurrentPos();
        if (IS_SABLE_LOADED) {
            Vec3 globalVec = com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil.toGlobalPos(level, Vec3.atCenterOf(targetPos));
            targetPos = net.minecraft.core.BlockPos.containing(globalVec);
        }

        double targetX = targetPos.getX() + 0.5;
        double targetY = targetPos.getY() + 0.5;
        double targetZ = targetPos.getZ() + 0.5;

        // One add packet is built and sent to every player in range. Each of those players is also
        // recorded as knowing the item, so later ticks send them only deltas for it.
        SyncPipeTransitPayload packet = new SyncPipeTransitPayload(
                List.of(item),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );

        List<ServerPlayer> players = level.players();
        for (ServerPlayer player : players) {
            boolean inRange = player.distanceToSqr(targetX, targetY, targetZ) <= maxDistSqr;

            // Radar bypass support for single item
            if (!inRange && player.containerMenu instanceof RadarMonitorMenu menu) {
                if (menu.remoteViewPos != null && menu.remoteViewPos.dimension().equals(level.dimension())) {
                    double radarDistSqr = menu.remoteViewPos.pos().distSqr(targetPos);
                    if (radarDistSqr <= maxDistSqr) inRange = true;
                }
            }

            if (inRange) {
                Set<UUID> knownItems = playerKnownItems.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet());
                knownItems.add(item.getTransitId());

                player.connection.send(packet);
            }
        }
    }

    private void broadcastRemoveToKnownPlayers(ServerLevel level, UUID itemId) {
        SyncPipeTransitPayload packet = new SyncPipeTransitPayload(
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                List.of(itemId)
        );

        // Every player whose set held the id loses it, and the packet goes only to those still
        // found in this level.
        for (Map.Entry<UUID, Set<UUID>> entry : playerKnownItems.entrySet()) {
            if (entry.getValue().remove(itemId)) {
                ServerPlayer player = (ServerPlayer) level.getPlayerByUUID(entry.getKey());
                if (player != null) {
                    player.connection.send(packet);
                }
            }
        }
    }

    public boolean requiresContinuousPolling(ServerLevel level, BlockPos pos) {
        if (pos == null || level == null) return false;
        // Each position is checked once and then answered from the cache. Null arguments return
        // false without caching.
        return continuousPollingCache.computeIfAbsent(pos, p -> {
            BlockState state = level.getBlockState(p);
            // Composters, and belts under the namespace tested below, count as needing continuous
            // polling; every other block does not.
            if (state.is(Blocks.COMPOSTER)) return true;
            net.minecraft.resources.ResourceLocation registryName = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            return registryName.getNamespace().equals("create") && registryName.getPath().equals("belt");
        });
    }

    /**
     * The next requiresContinuousPolling call for this position reads the block again.
     */
    public void invalidatePollingCache(BlockPos pos) { continuousPollingCache.remove(pos); }

    // --- AREA TAGGING ALGORITHM (BFS) ---

    /**
     * Propagates a new NetworkID to all pipes connected to the starting node.
     * Stops when it encounters nodes already belonging to the target network.
     */
    private void floodFillNetworkId(BlockPos start, long newId) {
        // Returns at once if the start is not a node or already carries the id; no save is marked
        // in that case.
        PipeNode startNode = nodes.get(start);
        if (startNode == null || startNode.networkId() == newId) return;

        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);

        while (!queue.isEmpty()) {
            BlockPos curr = queue.poll();
            PipeNode node = nodes.get(curr);
            if (node == null) continue;

            // Skipping nodes that already carry newId works as the visited set, and it stops the
            // fill at parts already in the target network.
            if (node.networkId() == newId) continue;

            // Records are immutable, so the node is replaced; the replacement shares the
            // connection set that neighbours edit.
            nodes.put(curr, node.withNetworkId(newId));

            for (BlockPos neighbor : node.connections()) {
                PipeNode neighborNode = nodes.get(neighbor);
                if (neighborNode != null && neighborNode.networkId() != newId) {
                    queue.add(neighbor);
                }
            }
        }

        setDirty();
    }

    /**
     * Updates or creates a pipe node, managing network connectivity and IDs.
     * Handles both network partitions (splits) and merges (joins) via BFS re-tagging.
     */
    public void addOrUpdateNode(ServerLevel level, BlockPos pos, BlockState state) {
        // Non-pipe states are ignored, which leaves any existing node untouched.
        if (!(state.getBlock() instanceof PipeBlock)) return;
        String pipeType = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        boolean isPowered = state.hasProperty(PipeBlock.POWERED) && state.getValue(PipeBlock.POWERED);

        Set<BlockPos> currentConnections = ConcurrentHashMap.newKeySet();
        Set<InventoryConnection> currentInventories = ConcurrentHashMap.newKeySet();

        for (Direction dir : Direction.values()) {
            // Each of the six faces is read from the block state. PIPE adds a neighbour link, and
            // any inventory kind adds an InventoryConnection whose filter flag comes from this
            // pipe's own block entity for that face.
            PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
            BlockPos neighborPos = pos.relative(dir);

            if (conn == PipeConnection.PIPE) {
                currentConnections.add(neighborPos);
            } else if (conn.isInventory()) {
                boolean hasFilter = false;
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof PipeBlockEntity pipeBe) {
                    PipeFilter filter = pipeBe.getFilter(dir);
                    if (filter != null && !filter.isEmpty()) {
                        hasFilter = true;
                    }
                }
                currentInventories.add(new InventoryConnection(neighborPos, dir, conn.name(), hasFilter));
                // The neighbouring inventory may have changed, so its cached polling answer is
                // discarded.
                invalidatePollingCache(neighborPos);
            }
        }

        PipeNode oldNode = nodes.get(pos);

        long assignedNetworkId = -1;
        Set<Long> networksToMerge = new HashSet<>();

        // 1. Handle Disconnections (Cut) - Potential Network Split
        if (oldNode != null) {
            // For each link that disappeared, this pipe is removed from the neighbour's set before
            // a fresh id is flood-filled from that neighbour. If the far side is still joined to
            // the rest some other way, the fill reaches that too, and the whole part takes the new
            // id.
            for (BlockPos oldNeighbor : oldNode.connections()) {
                if (!currentConnections.contains(oldNeighbor)) {
                    // Connection lost: generate new ID and propagate to the orphaned side
                    PipeNode cutNeighbor = nodes.get(oldNeighbor);
                    if (cutNeighbor != null) cutNeighbor.connections().remove(pos);
                    long newSplitId = getNextNetworkId();
                    floodFillNetworkId(oldNeighbor, newSplitId);
                }
            }
        }

        // 2. Discover Connected Networks (Neighbors)
        for (BlockPos neighborPos : currentConnections) {
            PipeNode neighborNode = nodes.get(neighborPos);
            if (neighborNode != null) {
                if (assignedNetworkId == -1) {
                    // Join the first network found
                    assignedNetworkId = neighborNode.networkId();
                } else if (assignedNetworkId != neighborNode.networkId()) {
                    // Connecting to a different system: plan a merge
                    networksToMerge.add(neighborNode.networkId());
                }
            }
        }

        // With no neighbour nodes, an isolated pipe starts a new network.
        if (assignedNetworkId == -1) {
            assignedNetworkId = getNextNetworkId();
        }

        PipeNode newNode = new PipeNode(pipeType, currentConnections, currentInventories, isPowered, assignedNetworkId);

        // Records compare their sets and id by value, so an unchanged re-scan returns here without
        // touching neighbours or marking the data dirty.
        if (oldNode != null && oldNode.equals(newNode)) {
            return;
        }

        // Apply bi-directional routing updates to the graph
        if (oldNode != null) {
            // Keeps links symmetric: this position is removed from every old neighbour and then
            // added to every current one, so it ends up only in the sets of pipes it still
            // connects to.
            for (BlockPos oldNeighbor : oldNode.connections()) {
                PipeNode neighborData = nodes.get(oldNeighbor);
                if (neighborData != null) neighborData.connections().remove(pos);
            }
        }

        for (BlockPos neighborPos : currentConnections) {
            PipeNode neighborNode = nodes.get(neighborPos);
            if (neighborNode != null) {
                neighborNode.connections().add(pos);
            }
        }

        nodes.put(pos, newNode);
        setDirty();

        // 3. Execute Merge (Join) if multiple networks met at this node
        if (!networksToMerge.isEmpty()) {
            // Every neighbour whose id differs from the chosen one is flood-filled with it, which
            // pulls the joined networks under one id. Example: a pipe linking networks 3 and 7
            // that took 3 re-tags all of network 7 as 3.
            for (BlockPos neighborPos : currentConnections) {
                PipeNode neighborNode = nodes.get(neighborPos);
                if (neighborNode != null && neighborNode.networkId() != assignedNetworkId) {
                    floodFillNetworkId(neighborPos, assignedNetworkId);
                }
            }
        }
    }

    /**
     * Removes a pipe node and triggers a Network Split check.
     * Drops any items currently inside the removed pipe.
     */
    public void removeNode(ServerLevel level, BlockPos pos) {
        // Items inside the pipe are dropped before the node goes, so none are left pointing at a
        // block with no node.
        boolean dropped = false;
        List<ItemInPipe> itemsToRemove = new ArrayList<>();
        List<UUID> removedIds = new ArrayList<>();

        for (ItemInPipe item : transitItems) {
            if (item.getCurrentPos().equals(pos)) {
                // Create copy for safe unregistering before drop
                ItemStack copyForUnregister = item.getStack().copy();

                Vec3 dropPos = item.getVisualPosition(1.0f);
                Direction exitDir = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection();
                exactDrop(level, dropPos, item.getStack(), exitDir);
                level.playSound(null, BlockPos.containing(dropPos), SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 0.3f, 0.5f);
                Direction entryFace = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection().getOpposite();
                PipeNetwork.unregisterTransit(item.getFinalDestination(), entryFace, copyForUnregister);
                itemsToRemove.add(item);
                removedIds.add(item.getTransitId());
                dropped = true;
            }
        }

        if (dropped) {
            transitItems.removeAll(itemsToRemove);

            SyncPipeTransitPayload dropPacket = new SyncPipeTransitPayload(
                    Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), removedIds
            );

            // Sends one removal packet with every dropped id to each player who knew at least one
            // of them, and clears those ids from that player's set.
            for (Map.Entry<UUID, Set<UUID>> entry : playerKnownItems.entrySet()) {
                boolean shouldSend = false;
                for (UUID id : removedIds) {
                    if (entry.getValue().remove(id)) shouldSend = true;
                }
                if (shouldSend) {
                    ServerPlayer player = (ServerPlayer) level.getPlayerByUUID(entry.getKey());
                    if (player != null) player.connection.send(dropPacket);
                }
            }
            setDirty();
        }

        // Each surviving neighbour loses its link and is flood-filled with a fresh id of its own.
        // Example: if neighbours A and B are still joined another way, B's fill overwrites A's, so
        // both end on B's id, while separated branches keep distinct ids.
        PipeNode removed = nodes.remove(pos);
        if (removed != null) {
            // Network Split: Assign new IDs to each isolated portion of the graph
            for (BlockPos neighborPos : removed.connections()) {
                PipeNode neighborNode = nodes.get(neighborPos);
                if (neighborNode != null) {
                    neighborNode.connections().remove(pos);
                    long newSplitId = getNextNetworkId();
                    floodFillNetworkId(neighborPos, newSplitId);
                }
            }
            setDirty();
        }
    }

    /**
     * Bounds apply only when all four are given; otherwise every node is exported.
     */
    public JsonObject getGraphAsJson(Integer minX, Integer maxX, Integer minZ, Integer maxZ) {
        JsonObject root = new JsonObject();
        JsonArray jsonNodes = new JsonArray();
        JsonArray jsonEdges = new JsonArray();
        Set<String> processedEdges = ConcurrentHashMap.newKeySet();
        Set<BlockPos> processedInventories = new HashSet<>();
        int scale = 60;
        boolean useBounds = minX != null && maxX != null && minZ != null && maxZ != null;

        Set<BlockPos> nodesToRender = new HashSet<>();
        // A node inside the bounds also pulls in its direct pipe neighbours, so edges that cross
        // the border still have both ends.
        for (Map.Entry<BlockPos, PipeNode> entry : nodes.entrySet()) {
            BlockPos pos = entry.getKey();
            if (useBounds) {
                if (pos.getX() < minX || pos.getX() > maxX || pos.getZ() < minZ || pos.getZ() > maxZ) {
                    continue;
                }
            }
            nodesToRender.add(pos);
            nodesToRender.addAll(entry.getValue().connections());
        }

        for (BlockPos pos : nodesToRender) {
            PipeNode node = nodes.get(pos);
            if (node == null) continue;

            String nodeId = pos.toShortString();
            String shortNetId = String.valueOf(node.networkId());

            JsonObject jNode = new JsonObject();
            jNode.addProperty("id", nodeId);
            jNode.addProperty("group", node.pipeType());
            jNode.addProperty("networkId", node.networkId());

            // Tilted projection onto the canvas, with 60 units per block and a shift of 15 per
            // unit of height. Example: position (2, 4, 3) lands at x = 120 + 60 = 180 and y = 180
            // - 60 = 120.
            float baseNodeX = (pos.getX() * scale) + (pos.getY() * 15);
            float baseNodeY = (pos.getZ() * scale) - (pos.getY() * 15);

            jNode.addProperty("x", baseNodeX);
            jNode.addProperty("y", baseNodeY);
            jNode.addProperty("title", "Pipe: " + node.pipeType() + " | Coords: " + nodeId + " | NetID: " + shortNetId);
            jsonNodes.add(jNode);

            for (BlockPos target : node.connections()) {
                if (!nodesToRender.contains(target)) continue;

                String targetId = target.toShortString();
                String edgeId = nodeId + "-" + targetId;

                // Both orderings of each pair are stored, so the reverse edge met later from the
                // other node fails the first add and is skipped. The colour therefore comes from
                // the node that emits the edge first.
                if (processedEdges.add(edgeId) && processedEdges.add(targetId + "-" + nodeId)) {
                    JsonObject jEdge = new JsonObject();
                    jEdge.addProperty("id", edgeId);
                    jEdge.addProperty("from", nodeId);
                    jEdge.addProperty("to", targetId);

                    if (node.isPowered()) {
                        jEdge.addProperty("color", "#ff4444");
                    }

                    jsonEdges.add(jEdge);
                }
            }

            // Inventories are exported only for pipes inside the bounds, not for neighbours pulled
            // in from outside.
            boolean inBounds = !useBounds || (pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ);
            if (inBounds) {
                for (InventoryConnection inv : node.inventories()) {
                    String invId = "INV_" + inv.pos().toShortString();
                    // An inventory shared by several pipes appears as one node but gets one dashed
                    // edge from each of those pipes.
                    if (processedInventories.add(inv.pos())) {
                        JsonObject jInv = new JsonObject();
                        jInv.addProperty("id", invId);
                        jInv.addProperty("group", "inventory");
                        jInv.addProperty("networkId", node.networkId());
                        jInv.addProperty("x", (inv.pos().getX() * scale) + (inv.pos().getY() * 15));
                        jInv.addProperty("y", (inv.pos().getZ() * scale) - (inv.pos().getY() * 15));
                        jsonNodes.add(jInv);
                    }

                    String edgeId = nodeId + "-" + invId;
                    if (processedEdges.add(edgeId)) {
                        JsonObject jEdge = new JsonObject();
                        jEdge.addProperty("id", edgeId);
                        jEdge.addProperty("from", nodeId);
                        jEdge.addProperty("to", invId);
                        jEdge.addProperty("dashes", true);

                        if (node.isPowered()) {
                            jEdge.addProperty("color", "#ff4444");
                        } else {
                            jEdge.addProperty("color", "#44ff44");
                        }

                        // Connection kinds whose name contains EXTRACT point their arrow away from
                        // the inventory; all other kinds point it towards the inventory.
                        if (inv.type().contains("EXTRACT")) {
                            jEdge.addProperty("arrows", "from");
                        } else {
                            jEdge.addProperty("arrows", "to");
                        }

                        jsonEdges.add(jEdge);
                    }
                }
            }
        }

        for (ItemInPipe item : transitItems) {
            if (item.getStack().isEmpty()) continue;
            BlockPos pos = item.getCurrentPos();
            if (useBounds && (pos.getX() < minX || pos.getX() > maxX || pos.getZ() < minZ || pos.getZ() > maxZ)) continue;

            JsonObject jItem = new JsonObject();
            // The id comes from object identity, so it is stable only while the same ItemInPipe
            // object exists.
            jItem.addProperty("id", "ITEM_" + System.identityHashCode(item));
            jItem.addProperty("group", "moving_item");

            ResourceLocation res = BuiltInRegistries.ITEM.getKey(item.getStack().getItem());
            String folder = item.getStack().getItem() instanceof net.minecraft.world.item.BlockItem ? "block" : "item";
            String textureFile = res.getPath();

            jItem.addProperty("shape", "image");
            jItem.addProperty("image", "https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/1.21.1/assets/minecraft/textures/" + folder + "/" + textureFile + ".png");

            Vec3 visualPos = item.getVisualPosition(1.0f);
            // Subtracting 0.5 lines an item at a block centre up with that block's node under the
            // same projection as above.
            jItem.addProperty("x", (visualPos.x - 0.5) * scale + (visualPos.y - 0.5) * 15);
            jItem.addProperty("y", (visualPos.z - 0.5) * scale - (visualPos.y - 0.5) * 15);

            jsonNodes.add(jItem);
        }

        root.add("nodes", jsonNodes);
        root.add("edges", jsonEdges);
        return root;
    }

    // --- NBT SERIALIZATION ---

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Stored so that ids handed out after a reload continue from where they stopped.
        tag.putLong("NextNetworkId", nextNetworkId);

        ListTag nodesList = new ListTag();
        for (Map.Entry<BlockPos, PipeNode> entry : nodes.entrySet()) {
            CompoundTag nodeTag = new CompoundTag();
            nodeTag.putLong("Pos", entry.getKey().asLong());
            nodeTag.putString("Type", entry.getValue().pipeType());
            nodeTag.putBoolean("Powered", entry.getValue().isPowered());

            // Save persistent NetworkId to disk
            nodeTag.putLong("NetworkId", entry.getValue().networkId());

            // Links are stored as packed positions. Each InventoryConnection stores its face as a
            // 3D data value and its kind as the stored name.
            long[] connections = entry.getValue().connections().stream().mapToLong(BlockPos::asLong).toArray();
            nodeTag.putLongArray("Connections", connections);

            // Save Inventories
            ListTag invList = new ListTag();
            for (InventoryConnection ic : entry.getValue().inventories()) {
                CompoundTag icTag = new CompoundTag();
                icTag.putLong("Pos", ic.pos().asLong());
                icTag.putInt("Dir", ic.dir().get3DDataValue());
                icTag.putString("Type", ic.type());
                icTag.putBoolean("Filter", ic.hasFilter());
                invList.add(icTag);
            }
            nodeTag.put("Inventories", invList);

            nodesList.add(nodeTag);
        }
        tag.put("Nodes", nodesList);

        ListTag itemsList = new ListTag();
        for (ItemInPipe item : transitItems) itemsList.add(item.save(provider));
        // Pending items go into the same list as active ones, so after a load they are active
        // straight away.
        for (ItemInPipe item : pendingTransitItems) itemsList.add(item.save(provider));
        tag.put("TransitItems", itemsList);
        return tag;
    }

    public static PipeGraphManager load(CompoundTag tag, HolderLookup.Provider provider) {
        PipeGraphManager manager = new PipeGraphManager();

        // Saves without the counter start from 1.
        manager.nextNetworkId = tag.contains("NextNetworkId") ? tag.getLong("NextNetworkId") : 1;

        if (tag.contains("Nodes")) {
            // Type 10 is the NBT compound tag id, so only compound entries are read.
            ListTag nodesList = tag.getList("Nodes", 10);
            for (int i = 0; i < nodesList.size(); i++) {
                CompoundTag nodeTag = nodesList.getCompound(i);
                BlockPos pos = BlockPos.of(nodeTag.getLong("Pos"));
                String type = nodeTag.getString("Type");
                boolean isPowered = nodeTag.getBoolean("Powered");

                // Load persistent NetworkId, or assign a fresh one if missing
                long networkId = nodeTag.contains("NetworkId") ? nodeTag.getLong("NetworkId") : manager.getNextNetworkId();

                // Mutable concurrent sets are needed here, because addOrUpdateNode and removeNode
                // edit neighbours' link sets in place.
                Set<BlockPos> connections = ConcurrentHashMap.newKeySet();
                for (long connLong : nodeTag.getLongArray("Connections")) {
                    connections.add(BlockPos.of(connLong));
                }

                Set<InventoryConnection> inventories = ConcurrentHashMap.newKeySet();
                if (nodeTag.contains("Inventories")) {
                    ListTag invList = nodeTag.getList("Inventories", 10);
                    for (int j = 0; j < invList.size(); j++) {
                        CompoundTag icTag = invList.getCompound(j);
                        inventories.add(new InventoryConnection(
                                BlockPos.of(icTag.getLong("Pos")),
                                Direction.from3DDataValue(icTag.getInt("Dir")),
                                icTag.getString("Type"),
                                icTag.getBoolean("Filter")
                        ));
                    }
                }

                manager.nodes.put(pos, new PipeNode(type, connections, inventories, isPowered, networkId));
            }
        }

        if (tag.contains("TransitItems")) {
            ListTag itemsList = tag.getList("TransitItems", 10);
            for (int i = 0; i < itemsList.size(); i++) {
                ItemInPipe item = new ItemInPipe(itemsList.getCompound(i), provider);
                // Loaded items go straight into transitItems, not the pending list.
                manager.transitItems.add(item);

                // Rebuild transit registrations for items loaded from disk
                if (item.getFinalDestination() != null && !item.getStack().isEmpty()) {
                    // Registrations are not part of this save, so each loaded item with a
                    // destination and a non-empty stack is registered again, using the same
                    // entry-face rule as everywhere else.
                    Direction entryFace = (item.getPathLength() == 0) ? Direction.UP : item.getLastPathDirection().getOpposite();
                    PipeNetwork.registerTransit(item.getFinalDestination(), entryFace, item.getStack());
                }
            }
        }
        return manager;
    }

    /**
     * Converts the pipe name String to a byte type ID.
     */
    public static byte getPipeTypeId(String type) {
        // A null name maps to oak. Any name not listed, including oak's own, reaches the default,
        // which has the same value.
        if (type == null) return TYPE_OAK;
        return switch (type) {
            case "copper_pipe" -> TYPE_COPPER;
            case "iron_pipe" -> TYPE_IRON;
            case "golden_pipe" -> TYPE_GOLDEN;
            case "diamond_pipe" -> TYPE_DIAMOND;
            default -> TYPE_UNKNOWN;
        };
    }

    /**
     * Returns the transit speed in blocks/tick based on the pipe ID type.
     */
    public static double getSpeed(byte typeId) {
        // Read from ModConfig on each call. Id 0, which is both TYPE_OAK and TYPE_UNKNOWN, and any
        // unmatched id take the oak speed.
        return switch (typeId) {
            case TYPE_COPPER -> ModConfig.COPPER_PIPE_SPEED.get();
            case TYPE_IRON -> ModConfig.IRON_PIPE_SPEED.get();
            case TYPE_GOLDEN -> ModConfig.GOLDEN_PIPE_SPEED.get();
            case TYPE_DIAMOND -> ModConfig.DIAMOND_PIPE_SPEED.get();
            default -> ModConfig.OAK_PIPE_SPEED.get();
        };
    }

    /**
     * Scans pipe nodes and verifies if they still exist as blocks.
     * Removes any nodes referring to missing or non-pipe blocks.
     */
    public int cleanupGhostNodes(ServerLevel level, boolean loadChunks) {
        List<BlockPos> toRemove = new ArrayList<>();

        // Positions are collected first and removed afterwards, because removeNode also edits
        // neighbours and re-tags networks.
        for (BlockPos pos : nodes.keySet()) {
            // Only scan if the chunk is already loaded,
            // unless the caller explicitly requested to force load.
            if (loadChunks || level.isLoaded(pos)) {
                // When loadChunks is false, nodes in unloaded chunks are left alone and are not
                // counted.
                BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof PipeBlock)) {
                    toRemove.add(pos);
                }
            }
        }

        for (BlockPos pos : toRemove) {
            removeNode(level, pos);
        }

        // Returns the number of nodes removed.
        return toRemove.size();
    }
}
