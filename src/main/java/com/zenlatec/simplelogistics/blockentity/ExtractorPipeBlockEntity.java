/*
 * Pulls items on the server from the inventory on the extracting side and sends them into the pipe
 * network. On each unpowered tick where no cooldown remains, it first drains queued
 * inventory-change notices. Then it builds or reuses a set of destinations ranked in PipeNetwork's
 * order, and tries them round-robin starting just after the last destination that received an
 * item. A destination where no slot's item could be sent is parked in waitingForUpdate. It returns
 * when PipeNetwork reports that the destination changed, or when the source inventory gains an
 * item type it did not have before. Subclasses only supply the per-attempt transfer rate.
 */
package com.zenlatec.simplelogistics.blockentity;

import com.zenlatec.simplelogistics.block.ExtractorPipeBlock;
import com.zenlatec.simplelogistics.block.PipeBlock;
import com.zenlatec.simplelogistics.block.PipeConnection;
import com.zenlatec.simplelogistics.pipenetwork.ItemInPipe;
import com.zenlatec.simplelogistics.pipenetwork.PipeNetwork;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class ExtractorPipeBlockEntity extends PipeBlockEntity {

    /**
     * Holds destinations that have been taken out of cachedValidDestinations until a change notice
     * for them arrives.
     */
    private final Set<BlockPos> waitingForUpdate = new HashSet<>();
    /**
     * onInventoryUpdate fills this queue, and processPendingRevalidations drains it at the start
     * of each attempt that is not blocked by power or cooldown.
     */
    private final Queue<BlockPos> pendingRevalidations = new ConcurrentLinkedQueue<>();

    /**
     * Counts the ticks to skip: 8 after a successful send, and 10 when there are no destinations
     * or nothing could be sent.
     */
    private int cooldown = 0;

    /**
     * Null means the destinations are rebuilt from PipeNetwork on the next attempt. When non-null,
     * the set iterates in ascending rank.
     */
    private TreeSet<BlockPos> cachedValidDestinations = null;
    private BlockPos extractionPos = null;
    /**
     * Every position that is added to cachedValidDestinations must be a key here, because its
     * comparator unboxes the rank directly.
     */
    private Map<BlockPos, Integer> destinationRanks = null;

    // SNAPSHOT DE INVENTARIO (Solo Item + Componentes)
    private final Set<ItemStackKey> extractionInventorySnapshot = new HashSet<>();

    // Buffer reutilizable
    private final Set<ItemStackKey> currentSnapshotBuffer = new HashSet<>();

    // Puntero para la distribución circular (Round-Robin)
    private BlockPos lastTargetPos = null;

    protected ExtractorPipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    /**
     * This is the maximum count that each slot is simulated to give up in one attempt.
     */
    public abstract int getTransferRate();

    @Override
    public void onInventoryUpdate(BlockPos pos) {
        pendingRevalidations.add(pos);
        super.onInventoryUpdate(pos);
    }

    @Override
    protected void serverTick() {
        super.serverTick();
        if (level == null) return;
        // While powered, the cooldown does not count down and queued notices stay unprocessed
        // until the signal drops.
        if (getBlockState().getValue(ExtractorPipeBlock.POWERED)) return;

        if (cooldown > 0) {
            cooldown--;
            return;
        }

        processPendingRevalidations();

        Direction extractionDirection = getExtractionDirection();
        if (extractionDirection == null) return;

        tryExtract(extractionDirection);
    }
    /**
     * Collects the item-plus-components keys of every non-empty slot, then replaces the previous
     * snapshot with them. It returns true if any key was absent before, so the first call on a
     * non-empty inventory always returns true. Types that disappear do not count as new.
     */
    private boolean hasNewItemTypes(IItemHandler handler) {
        currentSnapshotBuffer.clear();
        boolean foundNew = false;

        int slots = handler.getSlots();
        for (int i = 0; i < slots; i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (!stack.isEmpty()) {
                ItemStackKey key = new ItemStackKey(stack.getItem(), stack.getComponents());
                currentSnapshotBuffer.add(key);
                if (!foundNew && !extractionInventorySnapshot.contains(key)) {
                    foundNew = true;
                }
            }
        }

        extractionInventorySnapshot.clear();
        extractionInventorySnapshot.addAll(currentSnapshotBuffer);
        return foundNew;
    }
    /**
     * A notice for the source inventory that shows new item types un-parks every waiting
     * destination, since they might accept the new item. Any other notice un-parks just that
     * position, and only re-adds it if it still has a rank. If the cache is null, the position is
     * still removed from waiting, and the next rebuild includes it anyway.
     */
    private void processPendingRevalidations() {
        Direction extractionDir = getExtractionDirection();

        BlockPos pos;
        while ((pos = pendingRevalidations.poll()) != null) {

            if (pos.equals(extractionPos)) {
                // Without an extracting side, the notice is dropped and no resubscription happens.
                if (extractionDir == null) continue;

                IItemHandler extractionHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, extractionPos, extractionDir.getOpposite());
                if (extractionHandler != null) {
                    if (hasNewItemTypes(extractionHandler)) {
                        if (cachedValidDestinations != null) {
                            cachedValidDestinations.addAll(waitingForUpdate);
                            waitingForUpdate.clear();
                        }
                    }
                }
                PipeNetwork.subscribeToUpdates(level, extractionPos, this);
            } else {
                if (waitingForUpdate.remove(pos)) {
                    if (cachedValidDestinations != null && destinationRanks.containsKey(pos)) {
                        cachedValidDestinations.add(pos);
                    }
                }
            }
        }
    }

    private void tryExtract(Direction extractionDirection) {
        BlockPos extractionInventoryPos = worldPosition.relative(extractionDirection);

        // The subscription is renewed only when the extraction face points at a different
        // position.
        if (!extractionInventoryPos.equals(extractionPos)) {
            extractionPos = extractionInventoryPos;
            PipeNetwork.subscribeToUpdates(level, extractionPos, this);
        }

        IItemHandler itemHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, extractionInventoryPos, extractionDirection.getOpposite());
        if (itemHandler == null) return;

        // If PipeNetwork reports this network as no longer valid, the cache is discarded and
        // rebuilt below.
        if (cachedValidDestinations != null && !PipeNetwork.isNetworkValid(worldPosition)) {
            cachedValidDestinations = null;
        }

        if (cachedValidDestinations == null) {
            // Ranks follow the list index. For example, [A, B, C] gives A=0, B=1, C=2, so the set
            // iterates A, B, C. If a position repeats in the list, its later index wins.
            List<BlockPos> allDestinations = PipeNetwork.getAllDestinations(level, worldPosition, extractionDirection);
            destinationRanks = new HashMap<>();
            for (int i = 0; i < allDestinations.size(); i++) {
                destinationRanks.put(allDestinations.get(i), i);
            }
            cachedValidDestinations = new TreeSet<>(Comparator.comparingInt(pos -> destinationRanks.get(pos)));
            cachedValidDestinations.addAll(allDestinations);
            waitingForUpdate.clear();
            lastTargetPos = null; // Reiniciamos la rotación si se reconstruye la red
        }

        // This happens when there are no destinations at all, or when all of them are parked.
        if (cachedValidDestinations.isEmpty()) {
            cooldown = 10;
            return;
        }

        // --- LÓGICA DE DISTRIBUCIÓN CIRCULAR (ROUND-ROBIN) ---
        int rate = getTransferRate();
        boolean found = false;

        // 1. Prioridad: Intentar enviar hacia cofres/máquinas a partir del último usado
        if (lastTargetPos != null) {
            // If B was last used, the exclusive tail yields C first, and the inclusive head below
            // then yields A and B. The last destination is therefore tried last. Both views remain
            // usable even if B itself is parked, because B keeps its rank.
            found = attemptExtraction(itemHandler, extractionDirection, rate, cachedValidDestinations.tailSet(lastTargetPos, false));
        }

        // 2. Fallback: Si no pudo enviarlo después del puntero (o fue el primero), empezar desde el inicio
        if (!found) {
            // This is also the first pass when lastTargetPos is null, since there is no pointer
            // yet.
            found = attemptExtraction(itemHandler, extractionDirection, rate, lastTargetPos == null ? cachedValidDestinations : cachedValidDestinations.headSet(lastTargetPos, true));
        }

        if (!found) {
            cooldown = 10;
        }
    }

    /**
     * For each target in turn, it simulates extracting up to rate from every slot. It skips items
     * that PipeNetwork already marks as rejected by that target, and item types whose route to
     * that target has already failed in this pass. At most one stack is sent per call. A route
     * failure is recorded in PipeNetwork as a rejection for that item.
     */
    private boolean attemptExtraction(IItemHandler itemHandler, Direction extractionDirection, int rate, Iterable<BlockPos> targets) {
        Iterator<BlockPos> destinationsIterator = targets.iterator();

        while (destinationsIterator.hasNext()) {
            BlockPos targetPos = destinationsIterator.next();

            Set<ItemStackKey> failedInThisDest = new HashSet<>();

            for (int slot = 0; slot < itemHandler.getSlots(); slot++) {
                ItemStack stack = itemHandler.extractItem(slot, rate, true);
                if (!stack.isEmpty()) {

                    if (!PipeNetwork.isItemRejectedBy(targetPos, stack)) {

                        ItemStackKey key = new ItemStackKey(stack.getItem(), stack.getComponents());
                        if (failedInThisDest.contains(key)) {
                            continue;
                        }

                        Queue<Direction> path = PipeNetwork.findRoute(level, worldPosition, stack, targetPos);
                        if (path != null && !path.isEmpty()) {
                            // The real extraction asks for exactly the simulated count. If it
                            // still comes back empty, the loop moves on to the next slot.
                            ItemStack realStack = itemHandler.extractItem(slot, stack.getCount(), false);
                            if (!realStack.isEmpty()) {

                                ItemInPipe newItem = new ItemInPipe(realStack, extractionDirection, path, worldPosition);

                                // The transit is registered before the item is injected into the
                                // pipe, and the flag on the item records that this registration
                                // has already happened.
                                PipeNetwork.registerTransit(newItem.getFinalDestination(), newItem.getStack());
                                newItem.setTransitRegistered(true);

                                injectItem(newItem);
                                cooldown = 8;

                                // Marcamos este destino como el último usado para la próxima rotación
                                lastTargetPos = targetPos;
                                return true;
                            }
                        } else {
                            PipeNetwork.markItemAsRejected(targetPos, stack);
                            failedInThisDest.add(key);
                        }
                    }
                }
            }

            // A target is parked only while both it and the source still have block entities;
            // otherwise it stays in the set and is retried later. Removing through the iterator
            // also removes it from cachedValidDestinations, because the TreeSet views are backed
            // by that set.
            if (level.getBlockEntity(targetPos) != null && level.getBlockEntity(extractionPos) != null) {
                if (!waitingForUpdate.contains(targetPos)) {
                    destinationsIterator.remove();
                    waitingForUpdate.add(targetPos);
                    PipeNetwork.subscribeToUpdates(level, targetPos, this);
                }
            }
        }
        return false;
    }

    /**
     * Returns the first INVENTORY_EXTRACT side in Direction order, or null when no side extracts.
     */
    private Direction getExtractionDirection() {
        BlockState state = getBlockState();
        for (Direction dir : Direction.values()) {
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir)) == PipeConnection.INVENTORY_EXTRACT) return dir;
        }
        return null;
    }

    // Incluye los Components para que no mezcle espadas con distintos encantamientos al buscar nuevos items
    private record ItemStackKey(Item item, DataComponentMap components) {}

    @Override
    public void setRemoved() {
        // Dropping the cache and the pointer means any later tryExtract call rebuilds them from
        // PipeNetwork.
        super.setRemoved();
        cachedValidDestinations = null;
        destinationRanks = null;
        lastTargetPos = null;
    }
}
