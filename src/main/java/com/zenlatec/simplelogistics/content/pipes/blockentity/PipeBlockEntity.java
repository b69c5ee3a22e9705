/*
 * Block entity for an item pipe that stores per-face settings (side locks, insert or extract mode,
 * filters, distribution options and an optional cover block), saves them to NBT and syncs them to
 * clients, and builds render data for covered pipes. On the server each tick first refreshes a
 * cache of extract faces from the block state. While the pipe touches inventories and has ticked
 * 10 times in a row, it then invalidates the network and notifies those inventories once. Each
 * extract face then simulates pulling a stack from the adjacent item handler and walks its ranked
 * destination set until PipeNetwork returns a route, and only then really extracts and registers
 * an ItemInPipe. Destinations that fail are parked in waitingForUpdate behind an update
 * subscription, and onInventoryUpdate queues positions that the next processPendingRevalidations
 * call puts back into play.
 */
package com.zenlatec.simplelogistics.content.pipes.blockentity;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.InventoryUpdateListener;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.ItemInPipe;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

public class PipeBlockEntity extends BlockEntity implements InventoryUpdateListener {

    /**
     * Per-side lock flags indexed by Direction.get3DDataValue (0 to 5); onLoad forces a locked
     * side, or a side whose neighbouring pipe locks the facing side, to PipeConnection.NONE.
     */
    private final boolean[] sideLocks = new boolean[6];
    /**
     * Per-side flag choosing insert over extract for an inventory face; onLoad rewrites
     * INVENTORY_EXTRACT/INSERT in the block state to match it and drops extraction settings kept
     * for insert faces.
     */
    private final boolean[] insertFaces = new boolean[6];
    /**
     * Extraction state per direction, created on demand by the setters, by handleExtractionLogic
     * and by loadAdditional.
     */
    private final Map<Direction, ExtractionFace> extractionFaces = new EnumMap<>(Direction.class);
    /**
     * Derived from lastState in updateStateCache and never saved; it is the set of faces
     * handleExtractionLogic iterates.
     */
    private final EnumSet<Direction> activeExtractionDirections = EnumSet.noneOf(Direction.class);
    private final Map<Direction, PipeFilter> filters = new EnumMap<>(Direction.class);

    /**
     * Compared by reference in serverTick, which works because block states are shared instances,
     * so caches are only rebuilt when the state actually changes.
     */
    private BlockState lastState = null;
    /**
     * Game time of the previous server tick while an inventory is connected; 0 means no such tick
     * yet.
     */
    private long lastTickedTime = 0;
    private boolean hasNotifiedLoad = false;
    /**
     * Counts ticks toward the one-shot load notification; reset whenever ticking pauses for more
     * than 5 game ticks.
     */
    private int startupTicks = 0;
    private boolean hasInventoryConnection = false;

    /**
     * Keys published through getModelData: the cover state, whether it renders solid, which faces
     * need a hole, and the appearance of each neighbour.
     */
    public static final ModelProperty<BlockState> COVER_BLOCK_PROP = new ModelProperty<>();
    public static final ModelProperty<Boolean> IS_COVER_OPAQUE_PROP = new ModelProperty<>();
    public static final ModelProperty<boolean[]> HOLE_FACES_PROP = new ModelProperty<>();
    public static final ModelProperty<BlockState[]> ADJACENT_STATES_PROP = new ModelProperty<>();

    /**
     * Null means uncovered; setCoverBlock and onLoad keep the HAS_COVER block property in step
     * with this field.
     */
    private BlockState coverBlock = null;

    /**
     * Uses the OAK_PIPE_BE type; the second constructor lets other registered pipe types share
     * this logic.
     */
    public PipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.OAK_PIPE_BE.get(), pos, blockState);
    }

    public PipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    /**
     * Static ticker signature; position and state are ignored because the entity reads its own,
     * and nothing runs on the client.
     */
    public static void tick(Level level, BlockPos ignoredpos, BlockState ignoredState, PipeBlockEntity be) {
        if (!level.isClientSide) be.serverTick();
    }

    /**
     * Maximum item count asked for per simulated extraction; public and non-final so a pipe type
     * can raise it.
     */
    public int getTransferRate() {
        return 1;
    }

    public boolean isSideLocked(Direction dir) {
        return sideLocks[dir.get3DDataValue()];
    }

    /**
     * Only records the flag and resends the block with flag 3 so clients get the new update tag;
     * connection states are reconciled from it in onLoad.
     */
    public void setSideLocked(Direction dir, boolean locked) {
        sideLocks[dir.get3DDataValue()] = locked;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Same save-and-resend pattern as setSideLocked; the connection value in the block state is
     * corrected from this flag in onLoad.
     */
    public void setInsertFace(Direction dir, boolean isInsert) {
        insertFaces[dir.get3DDataValue()] = isInsert;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public boolean isInsertFace(Direction dir) {
        return insertFaces[dir.get3DDataValue()];
    }

    public BlockState getCoverBlock() {
        return coverBlock;
    }

    /**
     * Builds the render data; without a cover or a level the result is not opaque, has no holes
     * and six null neighbour states.
     */
    @Override
    public @NotNull ModelData getModelData() {
        boolean isOpaque = false;
        boolean[] holeFaces = new boolean[6];
        BlockState[] adjacentStates = new BlockState[6];

        if (coverBlock != null && level != null) {
            isOpaque = coverBlock.isSolidRender(level, worldPosition);

            BlockState myState = getBlockState();
            boolean isPipe = myState.getBlock() instanceof PipeBlock;

            // For every side the neighbour appearance is recorded even when the cover is not
            // opaque; holes are only computed when it is.
            for (Direction dir : Direction.values()) {
                BlockPos neighborPos = worldPosition.relative(dir);
                BlockState neighborState = level.getBlockState(neighborPos);

                BlockState neighborCover = null;
                boolean isNeighborPipe = neighborState.getBlock() instanceof PipeBlock;
                if (isNeighborPipe) {
                    BlockEntity neighborBe = level.getBlockEntity(neighborPos);
                    if (neighborBe instanceof PipeBlockEntity neighborPipe) {
                        neighborCover = neighborPipe.getCoverBlock();
                    }
                    // A neighbouring pipe is shown as its cover if it has one, otherwise as its
                    // plain block state.
                    adjacentStates[dir.get3DDataValue()] = neighborCover != null ? neighborCover : neighborState;
                } else {
                    adjacentStates[dir.get3DDataValue()] = neighborState;
                }

                // A hole opens only on a face connected to another pipe (PIPE) while this cover is
                // solid, unless the neighbour is a pipe whose own cover is also solid; for
                // example, a neighbour pipe with a non-solid cover still gets a hole, one with a
                // solid cover does not.
                if (isOpaque && isPipe && myState.hasProperty(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) {
                    PipeConnection conn = myState.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));

                    if (conn == PipeConnection.PIPE) {
                        if (isNeighborPipe) {
                            if (neighborCover == null) {
                                holeFaces[dir.get3DDataValue()] = true;
                            } else if (!neighborCover.isSolidRender(level, neighborPos)) {
                                holeFaces[dir.get3DDataValue()] = true;
                            }
                        } else {
                            holeFaces[dir.get3DDataValue()] = true;
                        }
                    }
                }
            }
        }

        return ModelData.builder()
                .with(COVER_BLOCK_PROP, coverBlock)
                .with(IS_COVER_OPAQUE_PROP, isOpaque)
                .with(HOLE_FACES_PROP, holeFaces)
                .with(ADJACENT_STATES_PROP, adjacentStates)
                .build();
    }

    /**
     * Changes the cover and propagates it: the HAS_COVER property is flipped only when it differs,
     * otherwise the block is just resent, and the light engine rechecks the position because cover
     * opacity can change light.
     */
    public void setCoverBlock(BlockState state) {
        this.coverBlock = state;
        setChanged();
        if (level != null) {
            BlockState currentState = getBlockState();
            boolean shouldHaveCover = state != null;

            if (currentState.hasProperty(PipeBlock.HAS_COVER) && currentState.getValue(PipeBlock.HAS_COVER) != shouldHaveCover) {
                level.setBlock(worldPosition, currentState.setValue(PipeBlock.HAS_COVER, shouldHaveCover), 3);
            } else {
                level.sendBlockUpdated(worldPosition, currentState, currentState, 3);
            }

            level.getLightEngine().checkBlock(worldPosition);

            // Neighbouring pipes must refresh too, since their ADJACENT_STATES_PROP and hole faces
            // depend on this cover.
            for (Direction dir : Direction.values()) {
                BlockPos neighborPos = worldPosition.relative(dir);
                BlockEntity neighborBe = level.getBlockEntity(neighborPos);
                if (neighborBe instanceof PipeBlockEntity pipeBE) {
                    pipeBE.requestModelDataUpdate();
                    level.sendBlockUpdated(neighborPos, pipeBE.getBlockState(), pipeBE.getBlockState(), 3);
                }
            }

            // On the client this entity's own model data is refreshed so the new cover shows
            // without waiting for a packet.
            if (level.isClientSide()) {
                this.requestModelDataUpdate();
            }
        }
    }

    /**
     * Reconciles saved entity data with the block state on the server, then makes sure the pipe
     * graph knows this node.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        // Cleared on every load so the startup notification in serverTick fires again after a
        // chunk reload.
        this.hasNotifiedLoad = false;

        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            if (!(state.getBlock() instanceof PipeBlock)) return;

            boolean stateChanged = false;
            boolean nbtNeedsUpdate = false;

            boolean hasCoverState = state.hasProperty(PipeBlock.HAS_COVER) && state.getValue(PipeBlock.HAS_COVER);
            boolean hasCoverActual = coverBlock != null;

            // HAS_COVER is rewritten from the field, because the saved coverBlock is the
            // authority.
            if (hasCoverState != hasCoverActual) {
                state = state.setValue(PipeBlock.HAS_COVER, hasCoverActual);
                stateChanged = true;
            }

            for (Direction dir : Direction.values()) {
                PipeConnection currentConn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
                boolean isInsertMemory = insertFaces[dir.get3DDataValue()];

                // An insert face keeps no extraction settings; removing one changes saved data,
                // hence the setChanged below.
                if (isInsertMemory && extractionFaces.remove(dir) != null) {
                    nbtNeedsUpdate = true;
                }

                // Only inventory faces are corrected; PIPE and NONE connections are left to the
                // lock check below.
                if (currentConn == PipeConnection.INVENTORY_EXTRACT || currentConn == PipeConnection.INVENTORY_INSERT) {
                    PipeConnection correctConn = isInsertMemory ? PipeConnection.INVENTORY_INSERT : PipeConnection.INVENTORY_EXTRACT;
                    if (currentConn != correctConn) {
                        state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), correctConn);
                        stateChanged = true;
                    }
                }

                boolean shouldBeDisconnected = sideLocks[dir.get3DDataValue()];
                if (!shouldBeDisconnected) {
                    BlockPos neighborPos = worldPosition.relative(dir);
                    // The neighbour is only inspected if its position is loaded; an unloaded
                    // neighbour is treated as unlocked.
                    if (level.isLoaded(neighborPos)) {
                        BlockEntity nbe = level.getBlockEntity(neighborPos);
                        if (nbe instanceof PipeBlockEntity nPipe && nPipe.isSideLocked(dir.getOpposite())) {
                            shouldBeDisconnected = true;
                        }
                    }
                }

                if (shouldBeDisconnected && currentConn != PipeConnection.NONE) {
                    state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), PipeConnection.NONE);
                    stateChanged = true;
                }
            }

            // All corrections are collected in one state so the block is set at most once.
            if (nbtNeedsUpdate) setChanged();

            if (stateChanged) {
                level.setBlock(worldPosition, state, 3);
            }

            if (level instanceof ServerLevel serverLevel) {
                PipeGraphManager graph = PipeGraphManager.get(serverLevel);
                // The graph node is refreshed when the state changed, or added when the graph has
                // none for this position.
                if (stateChanged || graph.getNode(worldPosition) == null) {
                    graph.addOrUpdateNode(serverLevel, worldPosition, state);
                }
            }
        }
    }

    /**
     * Runs once per server tick: state cache refresh, startup notification, then extraction.
     */
    protected void serverTick() {
        BlockState state = getBlockState();
        if (state != lastState) updateStateCache(state);

        if (hasInventoryConnection) {
            long currentTime = level.getGameTime();
            // A gap above 5 ticks means this entity stopped ticking, so the countdown restarts;
            // for example, last tick at 100 and now at 107 gives a delta of 7, and the
            // notification fires again 10 ticks later.
            if (lastTickedTime != 0) {
                long tickDelta = currentTime - lastTickedTime;
                if (tickDelta > 5) {
                    hasNotifiedLoad = false;
                    startupTicks = 0;
                }
            }
            lastTickedTime = currentTime;

            // After 10 counted ticks the network is invalidated and adjacent inventories are
            // announced exactly once until the next reset.
            if (!hasNotifiedLoad) {
                startupTicks++;
                if (startupTicks >= 10) {
                    hasNotifiedLoad = true;
                    PipeNetwork.invalidateNetwork(level, worldPosition);
                    notifyLoadToNetwork();
                }
            }
        } else {
            // Pipes without inventory faces have nothing to announce, so they are marked notified
            // at once.
            if (!hasNotifiedLoad) hasNotifiedLoad = true;
        }

        handleExtractionLogic(state);
    }

    /**
     * Recomputes the extract-face set and the inventory flag from the given state; a non-pipe
     * state leaves both empty.
     */
    private void updateStateCache(BlockState state) {
        lastState = state;
        activeExtractionDirections.clear();
        hasInventoryConnection = false;

        if (state.getBlock() instanceof PipeBlock) {
            for (Direction dir : Direction.values()) {
                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
                if (conn == PipeConnection.INVENTORY_EXTRACT) {
                    activeExtractionDirections.add(dir);
                    hasInventoryConnection = true;
                } else if (conn == PipeConnection.INVENTORY_INSERT) {
                    hasInventoryConnection = true;
                }
            }
        }
    }

    /**
     * Announces every adjacent inventory on an INVENTORY_EXTRACT or INVENTORY_INSERT face to the
     * network.
     */
    private void notifyLoadToNetwork() {
        if (level == null || level.isClientSide) return;
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof PipeBlock)) return;

        for (Direction dir : Direction.values()) {
            PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
            if (conn == PipeConnection.INVENTORY_EXTRACT || conn == PipeConnection.INVENTORY_INSERT) {
                BlockPos inventoryPos = worldPosition.relative(dir);
                PipeNetwork.notifyInventoryUpdate(level, inventoryPos);
            }
        }
    }

    /**
     * A POWERED pipe does not extract at all, and cooldowns are not counted down while powered.
     */
    private void handleExtractionLogic(BlockState state) {
        if (level == null) return;
        if (state.getValue(PipeBlock.POWERED)) return;
        if (activeExtractionDirections.isEmpty()) return;

        for (Direction dir : activeExtractionDirections) {
            ExtractionFace face = extractionFaces.computeIfAbsent(dir, ExtractionFace::new);

            // A face on cooldown only loses one tick; its revalidation queue keeps filling until
            // the cooldown ends.
            if (face.cooldown > 0) {
                face.cooldown--;
                continue;
            }

            processPendingRevalidations(face, dir);
            tryExtract(face, dir);
        }
    }

    /**
     * Drains the update queue for one face. An update at the source inventory returns every
     * waiting destination to the cache when a handler is present, and renews the source
     * subscription; an update at a destination returns it to the cache only if it still has a rank
     * in the current build.
     */
    private void processPendingRevalidations(ExtractionFace face, Direction dir) {
        BlockPos pos;
        while ((pos = face.pendingRevalidations.poll()) != null) {
            if (pos.equals(face.extractionPos)) {
                IItemHandler handler;
                if (level instanceof ServerLevel serverLevel) {
                    if (face.handlerCache == null) {
                        face.handlerCache = BlockCapabilityCache.create(
                                Capabilities.ItemHandler.BLOCK, serverLevel, face.extractionPos, dir.getOpposite()
                        );
                    }
                    handler = face.handlerCache.getCapability();
                } else {
                    handler = level.getCapability(Capabilities.ItemHandler.BLOCK, face.extractionPos, dir.getOpposite());
                }

                // With no cache yet there is nothing to merge into; the next tryExtract rebuilds
                // it from scratch and clears the waiting set anyway.
                if (handler != null && face.cachedValidDestinations != null) {
                    face.cachedValidDestinations.addAll(face.waitingForUpdate);
                    face.waitingForUpdate.clear();
                }

                PipeNetwork.subscribeToUpdates(level, face.extractionPos, this);
            } else {
                // remove returns false for positions not waiting, so duplicate or unrelated
                // updates are ignored.
                if (face.waitingForUpdate.remove(pos)) {
                    if (face.cachedValidDestinations != null && face.destinationRanks.containsKey(pos)) {
                        face.cachedValidDestinations.add(pos);
                    }
                }
            }
        }
    }

    /**
     * Tries to move one stack from the inventory on this face into the network, managing the
     * destination cache and cooldown.
     */
    private void tryExtract(ExtractionFace face, Direction extractionDirection) {
        BlockPos inventoryPos = worldPosition.relative(extractionDirection);

        // The first call, or a changed neighbour position, drops the capability cache so it is
        // rebuilt for the new position.
        if (!inventoryPos.equals(face.extractionPos)) {
            face.extractionPos = inventoryPos;
            face.handlerCache = null;
        }

        IItemHandler handler;
        if (level instanceof ServerLevel serverLevel) {
            if (face.handlerCache == null) {
                face.handlerCache = BlockCapabilityCache.create(
                        Capabilities.ItemHandler.BLOCK, serverLevel, inventoryPos, extractionDirection.getOpposite()
                );
            }
            handler = face.handlerCache.getCapability();
        } else {
            handler = level.getCapability(Capabilities.ItemHandler.BLOCK, inventoryPos, extractionDirection.getOpposite());
        }

        // Without an item handler the method returns before touching the cooldown, so it retries
        // on the next tick.
        if (handler == null) return;

        if (face.cachedValidDestinations != null) {
            if (!PipeNetwork.isNetworkValid(level, worldPosition)) {
                face.cachedValidDestinations = null;
            }
        }

        // Rebuilds the cache: each destination's rank is its index in the list, and the set orders
        // by rank then position, so a list A, B, C iterates A, B, C; positions without a rank sort
        // last.
        if (face.cachedValidDestinations == null) {
            List<BlockPos> allDestinations = PipeNetwork.getAllDestinations(level, worldPosition, extractionDirection);
            if (allDestinations == null) return;

            // The comparator reads destinationRanks live, so the ranks are rewritten only here,
            // together with a fresh set.
            face.destinationRanks.clear();
            for (int i = 0; i < allDestinations.size(); i++) {
                face.destinationRanks.put(allDestinations.get(i), i);
            }

            face.cachedValidDestinations = new TreeSet<>((p1, p2) -> {
                int r1 = face.destinationRanks.getOrDefault(p1, Integer.MAX_VALUE);
                int r2 = face.destinationRanks.getOrDefault(p2, Integer.MAX_VALUE);
                if (r1 != r2) return Integer.compare(r1, r2);
                return p1.compareTo(p2);
            });
            face.cachedValidDestinations.addAll(allDestinations);
            face.waitingForUpdate.clear();
        }

        // With no usable destination and nothing waiting, the source is either subscribed to or
        // queued for polling, and the face sleeps for the validation interval; if destinations are
        // still waiting it returns with no cooldown.
        if (face.cachedValidDestinations.isEmpty()) {
            if (face.waitingForUpdate.isEmpty()) {
                if (level instanceof ServerLevel sl) {
                    if (!PipeGraphManager.get(sl).requiresContinuousPolling(sl, face.extractionPos)) {
                        PipeNetwork.subscribeToUpdates(level, face.extractionPos, this);
                    } else {
                        face.pendingRevalidations.add(face.extractionPos);
                    }
                }
                face.cooldown = ModConfig.EXTRACTOR_VALIDATION_INTERVAL.get();
            }
            return;
        }

        int rate = getTransferRate();
        boolean found = attemptExtraction(handler, extractionDirection, rate, face.cachedValidDestinations, face);

        // Nothing moved: the source is subscribed or queued, and every destination that does not
        // need polling moves from the cache into waitingForUpdate, subscribing only on its first
        // entry; polled destinations stay in the cache.
        if (!found) {
            if (level instanceof ServerLevel sl) {
                PipeGraphManager graph = PipeGraphManager.get(sl);

                if (!graph.requiresContinuousPolling(sl, face.extractionPos)) {
                    PipeNetwork.subscribeToUpdates(level, face.extractionPos, this);
                } else {
                    face.pendingRevalidations.add(face.extractionPos);
                }

                Iterator<BlockPos> it = face.cachedValidDestinations.iterator();
                while (it.hasNext()) {
                    BlockPos pos = it.next();
                    if (!graph.requiresContinuousPolling(sl, pos)) {
                        if (face.waitingForUpdate.add(pos)) {
                            PipeNetwork.subscribeToUpdates(level, pos, this);
                        }
                        it.remove();
                    }
                }
            }
            face.cooldown = ModConfig.EXTRACTOR_VALIDATION_INTERVAL.get();
        }
    }

    /**
     * Scans slots in order and stops at the first stack that is actually sent; each distinct
     * item-and-components hash is routed at most once per call.
     */
    private boolean attemptExtraction(IItemHandler handler, Direction extractionDirection, int rate, TreeSet<BlockPos> targets, ExtractionFace face) {
        PipeFilter filter = getFilter(extractionDirection);
        Set<Integer> checkedHashes = new HashSet<>();
        Map<BlockPos, Boolean> filterStatusCache = face.prioritizeFilters ? new HashMap<>() : null;

        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (inSlot.isEmpty()) continue;

            int itemHash = ItemStack.hashItemAndComponents(inSlot);
            if (checkedHashes.contains(itemHash)) continue;

            if (filter == null || filter.test(inSlot, level)) {
                ItemStack stack = handler.extractItem(slot, rate, true);
                // Hashes are recorded only after a non-empty simulation, so a slot that refuses
                // extraction does not block a later slot of the same item.
                if (stack.isEmpty()) continue;

                checkedHashes.add(itemHash);

                NavigableSet<BlockPos> tail = null;
                NavigableSet<BlockPos> head = null;

                // In any mode but 1 the search is round-robin per item: tail holds targets after
                // the last one used and head the rest including it, so with A, B, C and last B the
                // order is C, A, B; if the last target is gone, all targets are searched from the
                // start.
                if (face.distributionMode != 1) {
                    BlockPos lastPos = face.lastTargetPosMap.get(stack.getItem());
                    if (lastPos != null && targets.contains(lastPos)) {
                        tail = targets.tailSet(lastPos, false);
                        head = targets.headSet(lastPos, true);
                    } else {
                        tail = targets;
                    }
                }

                // With filter priority two passes run, first over destinations with an active
                // filter, then over those without, sharing one filter lookup cache across passes
                // and slots.
                if (!face.prioritizeFilters) {
                    if (searchTargets(handler, slot, stack, itemHash, targets, tail, head, face, extractionDirection, null, filterStatusCache)) return true;
                } else {
                    if (searchTargets(handler, slot, stack, itemHash, targets, tail, head, face, extractionDirection, true, filterStatusCache)) return true;
                    if (searchTargets(handler, slot, stack, itemHash, targets, tail, head, face, extractionDirection, false, filterStatusCache)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true on the first destination that accepts the stack; mode 1 always starts at the
     * best-ranked target.
     */
    private boolean searchTargets(IItemHandler handler, int slot, ItemStack stack, int itemHash,
                                  TreeSet<BlockPos> targets, NavigableSet<BlockPos> tail, NavigableSet<BlockPos> head,
                                  ExtractionFace face, Direction extractionDirection,
                                  Boolean filterRequired, Map<BlockPos, Boolean> filterStatusCache) {
        if (face.distributionMode == 1) {
            for (BlockPos targetPos : targets) {
                if (checkAndProcess(handler, slot, stack, itemHash, targetPos, face, extractionDirection, filterRequired, filterStatusCache)) return true;
            }
        } else {
            for (BlockPos targetPos : tail) {
                if (checkAndProcess(handler, slot, stack, itemHash, targetPos, face, extractionDirection, filterRequired, filterStatusCache)) return true;
            }
            if (head != null) {
                for (BlockPos targetPos : head) {
                    if (checkAndProcess(handler, slot, stack, itemHash, targetPos, face, extractionDirection, filterRequired, filterStatusCache)) return true;
                }
            }
        }
        return false;
    }

    /**
     * A null filterRequired skips the filter check; otherwise the target must match the required
     * filter status.
     */
    private boolean checkAndProcess(IItemHandler handler, int slot, ItemStack stack, int itemHash,
                                    BlockPos targetPos, ExtractionFace face, Direction extractionDirection,
                                    Boolean filterRequired, Map<BlockPos, Boolean> filterStatusCache) {
        if (filterRequired != null) {
            boolean actualHasFilter = filterStatusCache.computeIfAbsent(targetPos, pos ->
                    PipeNetwork.hasActiveFilter(level, worldPosition, pos)
            );
            if (actualHasFilter != filterRequired) return false;
        }
        return processTarget(handler, slot, stack, itemHash, targetPos, face, extractionDirection);
    }

    /**
     * Skips destinations already rejected for this item hash; a CALCULATING route is skipped for
     * now without any penalty.
     */
    private boolean processTarget(IItemHandler handler, int slot, ItemStack stack, int itemHash, BlockPos targetPos, ExtractionFace face, Direction extractionDirection) {
        if (PipeNetwork.isItemRejectedBy(worldPosition, targetPos, itemHash)) return false;

        PipeNetwork.RouteResult routeResult = PipeNetwork.findRoute(level, worldPosition, stack, targetPos);

        if (routeResult.status() == PipeNetwork.RouteStatus.CALCULATING) return false;

        if (routeResult.status() == PipeNetwork.RouteStatus.SUCCESS) {
            byte[] pathBytes = routeResult.path();
            if (pathBytes != null && pathBytes.length > 0) {
                // The real extraction asks for the simulated count, which is at most the transfer
                // rate; an empty result falls through to false.
                ItemStack realStack = handler.extractItem(slot, stack.getCount(), false);

                if (!realStack.isEmpty()) {
                    ItemInPipe newItem = new ItemInPipe(UUID.randomUUID(), realStack, worldPosition, pathBytes, extractionDirection, 0);
                    // The last path byte holds the final step, so its opposite is the face through
                    // which the item enters its destination.
                    Direction entryFace = ItemInPipe.decodeDirection(pathBytes[pathBytes.length - 1]).getOpposite();
                    PipeNetwork.registerTransit(newItem.getFinalDestination(), entryFace, newItem.getStack());

                    if (level instanceof ServerLevel serverLevel) {
                        PipeGraphManager manager = PipeGraphManager.get(serverLevel);
                        manager.addTransitItem(newItem);
                        manager.syncItemStatusToClients(serverLevel, newItem, false);
                    }
                    // Success sets the transfer cooldown and stores the target for this item so
                    // the next round-robin search starts after it.
                    face.cooldown = ModConfig.EXTRACTOR_TRANSFER_INTERVAL.get();
                    face.lastTargetPosMap.put(realStack.getItem(), targetPos);
                    return true;
                }
            }
        } else {
            // Any other route status rejects this item for destinations that do not need polling
            // and subscribes to them once, so they are retried when they report an update.
            if (level instanceof ServerLevel sl) {
                if (!PipeGraphManager.get(sl).requiresContinuousPolling(sl, targetPos)) {
                    PipeNetwork.markItemAsRejected(worldPosition, targetPos, itemHash);
                    if (!face.waitingForUpdate.contains(targetPos)) {
                        face.waitingForUpdate.add(targetPos);
                        PipeNetwork.subscribeToUpdates(level, targetPos, this);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Remaps all per-direction data through transformFunc; the function must map the six
     * directions one to one, or two sides would write the same slot.
     */
    public void applyDirectionalTransformation(UnaryOperator<Direction> transformFunc) {
        boolean[] newSideLocks = new boolean[6];
        boolean[] newInsertFaces = new boolean[6];
        Map<Direction, ExtractionFace> newExtractionFaces = new EnumMap<>(Direction.class);
        Map<Direction, PipeFilter> newFilters = new EnumMap<>(Direction.class);

        for (Direction oldDir : Direction.values()) {
            Direction newDir = transformFunc.apply(oldDir);

            int oldIdx = oldDir.get3DDataValue();
            int newIdx = newDir.get3DDataValue();

            newSideLocks[newIdx] = sideLocks[oldIdx];
            newInsertFaces[newIdx] = insertFaces[oldIdx];

            if (extractionFaces.containsKey(oldDir)) {
                ExtractionFace oldFace = extractionFaces.get(oldDir);
                // Only settings and the cooldown move to the new side; caches, waiting sets and
                // round-robin memory start empty because they refer to old positions.
                ExtractionFace newFace = new ExtractionFace(newDir);
                newFace.distributionMode = oldFace.distributionMode;
                newFace.prioritizeFilters = oldFace.prioritizeFilters;
                newFace.cooldown = oldFace.cooldown;
                newExtractionFaces.put(newDir, newFace);
            }

            if (filters.containsKey(oldDir)) {
                newFilters.put(newDir, filters.get(oldDir));
            }
        }

        System.arraycopy(newSideLocks, 0, this.sideLocks, 0, 6);
        System.arraycopy(newInsertFaces, 0, this.insertFaces, 0, 6);

        extractionFaces.clear();
        extractionFaces.putAll(newExtractionFaces);

        filters.clear();
        filters.putAll(newFilters);

        // The cached state is remapped the same way so activeExtractionDirections matches the new
        // layout before the next tick.
        if (lastState != null) {
            BlockState newLastState = lastState;
            for (Direction dir : Direction.values()) {
                Direction newDir = transformFunc.apply(dir);
                newLastState = newLastState.setValue(
                        PipeBlock.PROPERTY_BY_DIRECTION.get(newDir),
                        lastState.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))
                );
            }
            updateStateCache(newLastState);
        }

        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Queues the updated position on every extraction face; the queue is a ConcurrentLinkedQueue
     * and is drained when each face next leaves cooldown.
     */
    @Override
    public void onInventoryUpdate(BlockPos pos) {
        for (ExtractionFace face : extractionFaces.values()) {
            face.pendingRevalidations.add(pos);
        }
    }

    /**
     * Faces and filters are cleared first so entries missing from the tag do not survive; locks
     * and insert flags are only overwritten for directions that have a tag.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        extractionFaces.clear();
        filters.clear();

        if (tag.contains("CoverBlock")) {
            this.coverBlock = NbtUtils.readBlockState(provider.lookupOrThrow(Registries.BLOCK), tag.getCompound("CoverBlock"));
        } else {
            this.coverBlock = null;
        }

        for (Direction dir : Direction.values()) {
            if (tag.contains(dir.getName(), Tag.TAG_COMPOUND)) {
                CompoundTag dirTag = tag.getCompound(dir.getName());
                sideLocks[dir.get3DDataValue()] = dirTag.getBoolean("Lock");
                insertFaces[dir.get3DDataValue()] = dirTag.getBoolean("InsertFace");

                if (dirTag.contains("Extraction")) {
                    ExtractionFace face = new ExtractionFace(dir);
                    face.load(dirTag.getCompound("Extraction"));
                    extractionFaces.put(dir, face);
                }

                if (dirTag.contains("Filter")) {
                    PipeFilter filter = new PipeFilter();
                    filter.load(dirTag.getCompound("Filter"), provider);
                    filters.put(dir, filter);
                }
            }
        }
    }

    /**
     * Writes a tag for every direction with Lock and InsertFace; extraction data only for existing
     * faces and filters only when non-empty, and client sync omits cooldown and round-robin state.
     */
    public void writeConfiguration(CompoundTag tag, HolderLookup.Provider provider, boolean isSyncToClient) {
        if (coverBlock != null) {
            tag.put("CoverBlock", NbtUtils.writeBlockState(coverBlock));
        }

        for (Direction dir : Direction.values()) {
            CompoundTag dirTag = new CompoundTag();
            dirTag.putBoolean("Lock", sideLocks[dir.get3DDataValue()]);
            dirTag.putBoolean("InsertFace", insertFaces[dir.get3DDataValue()]);

            if (extractionFaces.containsKey(dir)) {
                dirTag.put("Extraction", extractionFaces.get(dir).save(isSyncToClient));
            }

            if (filters.containsKey(dir) && !filters.get(dir).isEmpty()) {
                dirTag.put("Filter", filters.get(dir).save(provider));
            }
            tag.put(dir.getName(), dirTag);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        writeConfiguration(tag, provider, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = super.getUpdateTag(provider);
        writeConfiguration(tag, provider, true);
        return tag;
    }

    /**
     * Removes the filter and marks the entity dirty, without sending a block update.
     */
    public void removeFilter(Direction dir) {
        filters.remove(dir);
        setChanged();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public boolean isListenerRemoved() {
        return isRemoved();
    }

    /**
     * Reapplies the packet tag through loadAdditional, then refreshes the model on the client so
     * cover and neighbour data update.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider lookupProvider) {
        super.onDataPacket(connection, packet, lookupProvider);

        CompoundTag tag = packet.getTag();
        loadAdditional(tag, lookupProvider);

        if (level != null && level.isClientSide()) {
            this.requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.handleUpdateTag(tag, lookupProvider);
        if (level != null && level.isClientSide()) {
            this.requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
    }

    /**
     * Creates an empty filter on first access; an empty filter is left out when saving.
     */
    public PipeFilter getOrCreateFilter(Direction dir) {
        return filters.computeIfAbsent(dir, d -> new PipeFilter());
    }

    public PipeFilter getFilter(Direction dir) {
        return filters.get(dir);
    }

    /**
     * Clearing the cached destinations makes the next tryExtract rebuild them under the new mode.
     */
    public void setDistributionMode(Direction dir, int mode) {
        ExtractionFace face = extractionFaces.computeIfAbsent(dir, ExtractionFace::new);
        face.distributionMode = mode;
        face.cachedValidDestinations = null;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public void setPrioritizeFilters(Direction dir, boolean state) {
        ExtractionFace face = extractionFaces.computeIfAbsent(dir, ExtractionFace::new);
        face.prioritizeFilters = state;
        face.cachedValidDestinations = null;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * A face with no saved state reports mode 0 and no filter priority.
     */
    public int getDistributionMode(Direction dir) {
        ExtractionFace face = extractionFaces.get(dir);
        return face != null ? face.distributionMode : 0;
    }

    public boolean getPrioritizeFilters(Direction dir) {
        ExtractionFace face = extractionFaces.get(dir);
        return face != null && face.prioritizeFilters;
    }

    /**
     * Per-face extraction state: cooldown, the ranked destination cache, the destinations parked
     * until an update, the update queue and round-robin memory.
     */
    protected static class ExtractionFace {
        final Set<BlockPos> waitingForUpdate = new HashSet<>();
        final Queue<BlockPos> pendingRevalidations = new ConcurrentLinkedQueue<>();
        int cooldown = 0;
        /**
         * Null means the destination set must be rebuilt on the next tryExtract.
         */
        TreeSet<BlockPos> cachedValidDestinations = null;

        BlockPos extractionPos = null;
        Map<BlockPos, Integer> destinationRanks = new HashMap<>();

        /**
         * Access-ordered map capped at 32 items; putting a 33rd evicts the least recently used,
         * and the lookup in attemptExtraction counts as use.
         */
        Map<Item, BlockPos> lastTargetPosMap = new LinkedHashMap<>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Item, BlockPos> eldest) {
                return size() > 32;
            }
        };

        int distributionMode = 0;
        boolean prioritizeFilters = false;

        BlockCapabilityCache<IItemHandler, Direction> handlerCache = null;

        public ExtractionFace(Direction dir) {
        }

        /**
         * Client sync sends only the two settings; saving to disk also writes the cooldown and
         * round-robin state.
         */
        public CompoundTag save(boolean isSyncToClient) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("DistMode", distributionMode);
            tag.putBoolean("PrioFilters", prioritizeFilters);
            if (!isSyncToClient) {
                tag.putInt("Cooldown", cooldown);
                ListTag rrList = new ListTag();
                for (Map.Entry<Item, BlockPos> entry : lastTargetPosMap.entrySet()) {
                    CompoundTag rrTag = new CompoundTag();
                    ResourceLocation res = BuiltInRegistries.ITEM.getKey(entry.getKey());
                    rrTag.putString("Item", res.toString());
                    rrTag.putLong("Pos", entry.getValue().asLong());
                    rrList.add(rrTag);
                }
                tag.put("RRState", rrList);
            }
            return tag;
        }

        /**
         * Unknown item ids resolve to air in the item registry and are skipped, so their
         * round-robin entry is dropped.
         */
        public void load(CompoundTag tag) {
            if (tag.contains("Cooldown")) cooldown = tag.getInt("Cooldown");
            if (tag.contains("RRState")) {
                ListTag rrList = tag.getList("RRState", Tag.TAG_COMPOUND);
                for (int i = 0; i < rrList.size(); i++) {
                    CompoundTag rrTag = rrList.getCompound(i);
                    ResourceLocation res = ResourceLocation.parse(rrTag.getString("Item"));
                    Item item = BuiltInRegistries.ITEM.get(res);
                    if (item != Items.AIR) {
                        lastTargetPosMap.put(item, BlockPos.of(rrTag.getLong("Pos")));
                    }
                }
            }
            if (tag.contains("DistMode")) distributionMode = tag.getInt("DistMode");
            if (tag.contains("PrioFilters")) {
                prioritizeFilters = tag.getBoolean("PrioFilters");
            }
        }
    }
}
