/*
 * Keeps per-level saved data about deposits: connected groups of same-type block positions found
 * by flood fill under excavators, plus the excavators drawing from each group. registerExcavator
 * reuses a cached deposit, joins one that already holds the block under the excavator, or runs a
 * bounded scan that may merge into an existing deposit. onBlockChanged discards every deposit that
 * a change in one of its chunks touches and queues that deposit's excavators. tick then calls
 * updateMachineState on them so they register again. The four indexes (deposits, chunkToDeposits,
 * excavatorToDeposit, pendingRescans) are changed together and written to and read from NBT.
 */
package com.zenlatec.simplelogistics.content.mining.excavator;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.core.debug.DebugManager;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.DebugPackets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

public class ExcavatorManager extends SavedData {
    
    /**
     * A connected set of positions sharing one normalized target block. chunks holds each chunk
     * the scan polled, so block changes there can find the deposit, and excavators holds every
     * position drawing from it.
     */
    public static class Deposit {
        public final UUID id;
        public final Block targetBlock;
        
        // Source of truth
        public final Set<BlockPos> blocks = new HashSet<>();
        public final Set<ChunkPos> chunks = new HashSet<>();
        public final Set<BlockPos> excavators = new HashSet<>();

        public Deposit(UUID id, Block targetBlock) {
            this.id = id;
            this.targetBlock = targetBlock;
        }

        /**
         * The scan stops near the required count, but merges can push blocks well above it.
         */
        public boolean isValid() {
            return this.blocks.size() >= ModConfig.EXCAVATOR_REQUIRED_BLOCKS.get();
        }
    }

    private final ServerLevel level;
    private final Map<UUID, Deposit> deposits = new HashMap<>();
    
    // Efficiently map chunks to UUIDs for events instead of O(N) searching
    private final Long2ObjectMap<Set<UUID>> chunkToDeposits = new Long2ObjectOpenHashMap<>();
    
    // Reverse index for quick removal
    private final Map<BlockPos, UUID> excavatorToDeposit = new HashMap<>();
    
    // Excavators waiting to re-evaluate their deposit on the next tick
    private final Set<BlockPos> pendingRescans = new HashSet<>();

    public ExcavatorManager(ServerLevel level) {
        this.level = level;
    }

    /**
     * The first call in a level either loads the saved entry under this key or creates an empty
     * manager. Later calls return that same instance.
     */
    public static ExcavatorManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(
                () -> new ExcavatorManager(level), 
                (tag, registries) -> load(tag, registries, level), 
                null
            ),
            "simplelogistics_excavators"
        );
    }

    /**
     * Grass, dirt path, podzol, mycelium and rooted dirt all count as dirt, so a mixed surface
     * forms one deposit. Both targets and scanned neighbours pass through this method.
     */
    public static Block normalizeBlock(Block block) {
        if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT_PATH || block == Blocks.PODZOL || block == Blocks.MYCELIUM || block == Blocks.ROOTED_DIRT) {
            return Blocks.DIRT;
        }
        return block;
    }

    /**
     * Each queued excavator that is loaded and still an excavator re-registers through
     * updateMachineState. Unloaded positions are discarded, because the whole set is cleared
     * afterwards.
     */
    public void tick() {
        if (!pendingRescans.isEmpty()) {
            // Iterate a copy: updating an excavator may remove it from the pending set
            for (BlockPos exPos : new ArrayList<>(pendingRescans)) {
                if (level.isLoaded(exPos) && level.getBlockEntity(exPos) instanceof ExcavatorBlockEntity excavator) {
                    excavator.updateMachineState();
                }
            }
            pendingRescans.clear();
            this.setDirty(); 
        }
    }

    /**
     * Returns whether the excavator's deposit is valid. Every path leaves excavatorToDeposit
     * mapping this position to some deposit.
     */
    public boolean registerExcavator(BlockPos excavatorPos, Block targetBlock) {
        // Normalizing here means an excavator on grass matches a dirt deposit.
        targetBlock = normalizeBlock(targetBlock);
        BlockPos startPos = excavatorPos.below();

        // Skip if the excavator is already correctly registered
        UUID existingId = excavatorToDeposit.get(excavatorPos);
        if (existingId != null) {
            Deposit dep = deposits.get(existingId);
            // Block instances are registry singletons, so comparing by identity matches the type.
            if (dep != null && dep.targetBlock == targetBlock && dep.isValid()) {
                return true; // Cached state is still valid
            }
            // Mismatched or invalid deposit, remove and reconnect cleanly
            removeExcavator(excavatorPos);
        }

        // This is a linear pass over all deposits. The first one of the same type that contains
        // the start block is joined without scanning.
        for (Deposit dep : deposits.values()) {
            if (dep.targetBlock == targetBlock && dep.blocks.contains(startPos)) {
                // Instant join to a neighbor
                dep.excavators.add(excavatorPos);
                excavatorToDeposit.put(excavatorPos, dep.id);
                this.setDirty();
                return dep.isValid();
            }
        }

        // No deposit contains the start block: scan for a new or overlapping deposit
        return runSharedScan(excavatorPos, startPos, targetBlock);
    }

    /**
     * Breadth-first flood fill over all 26 neighbours, stopping once visited reaches the required
     * count. Because one poll can add up to 26 positions, the set can overshoot; with a
     * requirement of 100 and 99 visited, one more poll can make it 125.
     */
    private boolean runSharedScan(BlockPos excavatorPos, BlockPos startPos, Block targetBlock) {
        Queue<BlockPos> queue = new LinkedList<>();
        Set<BlockPos> visited = new HashSet<>();
        Set<ChunkPos> chunks = new HashSet<>();
        
        queue.add(startPos);
        // startPos is counted without a type check, since the caller passes the block it found
        // there.
        visited.add(startPos);
        Deposit mergedDeposit = null;

        while (!queue.isEmpty() && visited.size() < ModConfig.EXCAVATOR_REQUIRED_BLOCKS.get()) {
            BlockPos current = queue.poll();
            chunks.add(new ChunkPos(current));
            
            if (DebugManager.showExcavatorScans) {
                DebugPackets.sendGameTestAddMarker(level, current, "", 0xFFFF0000, 1000);
            }

            // Only the first existing deposit that overlaps the scan becomes the merge target. Any
            // other overlapping deposit is left as it is.
            if (mergedDeposit == null) {
                for (Deposit dep : deposits.values()) {
                    if (dep.targetBlock == targetBlock && dep.blocks.contains(current)) {
                        mergedDeposit = dep;
                        break;
                    }
                }
            }

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos neighbor = current.offset(dx, dy, dz);
                        if (!visited.contains(neighbor)) {
                            Block neighborBlock = normalizeBlock(level.getBlockState(neighbor).getBlock());
                            if (neighborBlock == targetBlock) {
                                visited.add(neighbor);
                                queue.add(neighbor);
                            }
                        }
                    }
                }
            }
        }

        Deposit deposit;

        // Merge Deposits or create a new one
        if (mergedDeposit != null) {
            // The merged deposit keeps its id and gains the newly scanned positions and chunks.
            // Its excavators keep their mapping.
            mergedDeposit.blocks.addAll(visited);
            mergedDeposit.chunks.addAll(chunks);
            mergedDeposit.excavators.add(excavatorPos);
            deposit = mergedDeposit;

            for (ChunkPos cp : chunks) {
                // New chunks must be indexed, or block changes there would never reach this
                // deposit.
                chunkToDeposits.computeIfAbsent(cp.toLong(), k -> new HashSet<>()).add(deposit.id);
            }
        } else {
            // A random UUID keys the new deposit in every index and in the saved data.
            deposit = new Deposit(UUID.randomUUID(), targetBlock);
            deposit.blocks.addAll(visited);
            deposit.chunks.addAll(chunks);
            deposit.excavators.add(excavatorPos);
            
            deposits.put(deposit.id, deposit);
            for (ChunkPos cp : chunks) {
                chunkToDeposits.computeIfAbsent(cp.toLong(), k -> new HashSet<>()).add(deposit.id);
            }
        }

        excavatorToDeposit.put(excavatorPos, deposit.id);
        this.setDirty();

        return deposit.isValid();
    }

    /**
     * Also drops any queued rescan for the position. When the last excavator leaves, the deposit
     * and its chunk entries are deleted, so an empty deposit is never kept.
     */
    public void removeExcavator(BlockPos excavatorPos) {
        UUID depId = excavatorToDeposit.remove(excavatorPos);
        pendingRescans.remove(excavatorPos); 
        
        if (depId != null) {
            Deposit dep = deposits.get(depId);
            if (dep != null) {
                dep.excavators.remove(excavatorPos);
                
                // If no excavators remain, strip the mapping completely
                if (dep.excavators.isEmpty()) {
                    deposits.remove(depId);
                    for (ChunkPos cp : dep.chunks) {
                        long chunkLong = cp.toLong();
                        Set<UUID> set = chunkToDeposits.get(chunkLong);
                        if (set != null) {
                            set.remove(depId);
                            if (set.isEmpty()) {
                                chunkToDeposits.remove(chunkLong);
                            }
                        }
                    }
                }
            }
            // Nothing is marked dirty when the position was not registered.
            this.setDirty();
        }
    }

    /**
     * The chunk is taken with a shift by 4, so x = -1 falls in chunk -1 and x = 16 in chunk 1.
     * Only deposits indexed in that chunk are checked.
     */
    public void onBlockChanged(BlockPos pos, Block newOrOldBlock) {
        long chunkLong = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        Set<UUID> depsInChunk = chunkToDeposits.get(chunkLong);

        // No deposit in this chunk, nothing to do
        if (depsInChunk == null || depsInChunk.isEmpty()) return;

        Block normalizedBlock = normalizeBlock(newOrOldBlock);
        List<UUID> toRescan = new ArrayList<>();

        // Ids are collected before any rescan, because triggerDepositRescan removes ids from the
        // very set being iterated here.
        for (UUID depId : depsInChunk) {
            Deposit dep = deposits.get(depId);
            if (dep == null) continue;

            boolean isTargetType = (normalizedBlock == dep.targetBlock);
            boolean isTrackedBlock = dep.blocks.contains(pos);

            // Condition A: A tracked block of the deposit changed
            // Condition B: The changed block is of the deposit's material
            if (isTrackedBlock || isTargetType) {
                toRescan.add(depId);
            }
        }

        if (!toRescan.isEmpty()) {
            for (UUID depId : toRescan) {
                triggerDepositRescan(depId);
            }
        }
    }

    /**
     * The deposit is deleted outright instead of being edited. Its excavators rebuild it through
     * registerExcavator on the next tick.
     */
    private void triggerDepositRescan(UUID depId) {
        Deposit dep = deposits.remove(depId);
        if (dep == null) return;
        
        // Purge chunk mappings
        for (ChunkPos cp : dep.chunks) {
            long chunkLong = cp.toLong();
            Set<UUID> set = chunkToDeposits.get(chunkLong);
            if (set != null) {
                set.remove(depId);
                if (set.isEmpty()) {
                    chunkToDeposits.remove(chunkLong);
                }
            }
        }
        
        // Queue all belonging excavators to scan again
        List<BlockPos> affectedExcavators = new ArrayList<>(dep.excavators);
        for (BlockPos exPos : affectedExcavators) {
            excavatorToDeposit.remove(exPos);
            pendingRescans.add(exPos);
        }
        
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Positions are stored as x/y/z compounds and the block as its registry key. Pending
        // rescans are saved too, so queued re-registrations survive a save.
        ListTag list = new ListTag();
        for (Deposit dep : deposits.values()) {
            CompoundTag depTag = new CompoundTag();
            depTag.putUUID("Id", dep.id);
            depTag.putString("Type", BuiltInRegistries.BLOCK.getKey(dep.targetBlock).toString());

            ListTag blocksTag = new ListTag();
            for (BlockPos bp : dep.blocks) {
                CompoundTag p = new CompoundTag(); p.putInt("x", bp.getX()); p.putInt("y", bp.getY()); p.putInt("z", bp.getZ());
                blocksTag.add(p);
            }
            depTag.put("Blocks", blocksTag);

            ListTag chunksTag = new ListTag();
            for (ChunkPos cp : dep.chunks) {
                CompoundTag c = new CompoundTag(); c.putInt("x", cp.x); c.putInt("z", cp.z);
                chunksTag.add(c);
            }
            depTag.put("Chunks", chunksTag);

            ListTag exTag = new ListTag();
            for (BlockPos bp : dep.excavators) {
                CompoundTag p = new CompoundTag(); p.putInt("x", bp.getX()); p.putInt("y", bp.getY()); p.putInt("z", bp.getZ());
                exTag.add(p);
            }
            depTag.put("Excavators", exTag);

            list.add(depTag);
        }
        tag.put("Deposits", list);

        ListTag pendingTag = new ListTag();
        for (BlockPos bp : pendingRescans) {
            CompoundTag p = new CompoundTag(); p.putInt("x", bp.getX()); p.putInt("y", bp.getY()); p.putInt("z", bp.getZ());
            pendingTag.add(p);
        }
        tag.put("PendingRescans", pendingTag);

        return tag;
    }

    /**
     * The chunk index and the excavator-to-deposit index are rebuilt from each deposit instead of
     * being read from their own entries.
     */
    public static ExcavatorManager load(CompoundTag tag, HolderLookup.Provider registries, ServerLevel level) {
        ExcavatorManager manager = new ExcavatorManager(level);

        if (tag.contains("Deposits")) {
            // 10 is the NBT compound tag type, so only compound entries are read from the list.
            ListTag list = tag.getList("Deposits", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag depTag = list.getCompound(i);
                UUID id = depTag.getUUID("Id");
                // The target block is found again from its saved registry key.
                Block targetBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(depTag.getString("Type")));
                
                Deposit dep = new Deposit(id, targetBlock);

                ListTag blocksTag = depTag.getList("Blocks", 10);
                for (int j = 0; j < blocksTag.size(); j++) {
                    CompoundTag p = blocksTag.getCompound(j);
                    dep.blocks.add(new BlockPos(p.getInt("x"), p.getInt("y"), p.getInt("z")));
                }

                ListTag chunksTag = depTag.getList("Chunks", 10);
                for (int j = 0; j < chunksTag.size(); j++) {
                    CompoundTag c = chunksTag.getCompound(j);
                    dep.chunks.add(new ChunkPos(c.getInt("x"), c.getInt("z")));
                }

                ListTag exTag = depTag.getList("Excavators", 10);
                for (int j = 0; j < exTag.size(); j++) {
                    CompoundTag p = exTag.getCompound(j);
                    BlockPos exPos = new BlockPos(p.getInt("x"), p.getInt("y"), p.getInt("z"));
                    dep.excavators.add(exPos);
                    manager.excavatorToDeposit.put(exPos, id);
                }

                manager.deposits.put(id, dep);

                for (ChunkPos cp : dep.chunks) {
                    manager.chunkToDeposits.computeIfAbsent(cp.toLong(), k -> new HashSet<>()).add(id);
                }
            }
        }

        // Restores excavators that were queued when the data was saved, so the next tick still
        // re-registers them.
        if (tag.contains("PendingRescans")) {
            ListTag pendingTag = tag.getList("PendingRescans", 10);
            for (int i = 0; i < pendingTag.size(); i++) {
                CompoundTag p = pendingTag.getCompound(i);
                manager.pendingRescans.add(new BlockPos(p.getInt("x"), p.getInt("y"), p.getInt("z")));
            }
        }

        return manager;
    }
}
