/*
 * Persists every placed radar in one world-wide saved record and turns each radar into
 * chunk-loading region tickets. A radar claims a square of chunks around its loading center, sized
 * by `getRadarBounds`, plus any extra chunks, all under tickets keyed by the radar's id. Each
 * owner's group shares a chunk budget: `enforcePlayerLimit` marks a group's active radars as
 * suspended when their total exceeds it and resumes them when it fits, adding or dropping tickets
 * to match. Each mutating method follows the same order: release the old tickets, change the
 * record, mark it dirty, re-run the limit check, then push the filtered radar list to players with
 * a radar screen open.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.compat.create.CreateRadarServerCompat;
import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.group.GroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class RadarManager extends SavedData {

    /**
     * Read once when the class loads, so train radars are only handed to the Create integration
     * when that mod is present.
     */
    private static final boolean IS_CREATE_LOADED = net.neoforged.fml.ModList.get().isLoaded("create");

    /**
     * Mutable per-radar record shared by the manager, the save format and the sync payloads.
     * `active` is what the user asked for; `suspended` means active but held back by the group
     * limit, so only an active, non-suspended radar holds tickets.
     */
    public static class RadarData {
        public UUID id;
        public GlobalPos pos;
        public int radius;
        public boolean active;
        public boolean suspended = false;
        public String name;
        public UUID owner;
        /**
         * Loading center, which can differ from `pos` (the block's own position); every ticket
         * method falls back to `pos` when this is null.
         */
        public GlobalPos centerPos;
        public boolean isContraption;
        public UUID trainId;
        /**
         * Stays -1 unless the radar is linked to a train.
         */
        public int carriageIndex = -1;
        /**
         * Absolute chunk positions loaded in addition to the base square; those inside the square
         * are not counted twice by `getActualChunkCount`.
         */
        public final Set<ChunkPos> extraChunks = new HashSet<>();
        @Nullable
        public UUID subLevelId;

        public RadarData(UUID id, GlobalPos pos, int radius, boolean active, String name, UUID owner, GlobalPos centerPos, boolean isContraption, @Nullable UUID subLevelId) {
            this.id = id;
            this.pos = pos;
            this.radius = radius;
            this.active = active;
            this.name = name;
            this.owner = owner;
            this.centerPos = centerPos;
            this.isContraption = isContraption;
            this.subLevelId = subLevelId;
        }
    }

    /**
     * Radar records by radar id; the id is also the ticket key.
     */
    private final Map<UUID, RadarData> radars = new HashMap<>();
    /**
     * Owner-to-radar-ids index used to total a group's usage; `load`, `addRadar` and `removeRadar`
     * keep it in step with `radars`.
     */
    private final Map<UUID, Set<UUID>> playerRadars = new HashMap<>();
    private int nextRadarId = 1;
    /**
     * Not saved, so the 200-tick refresh cadence restarts at zero after a reload.
     */
    private int tickCounter = 0;

    /**
     * Rebuilds the manager from its saved tag with defaults for absent keys. A missing id gets a
     * random one, a missing or unparsable dimension becomes the overworld, a missing Active flag
     * counts as active, and a missing owner becomes the nil UUID, which `enforcePlayerLimit`
     * treats as unlimited.
     */
    public static RadarManager load(CompoundTag tag, HolderLookup.Provider provider) {
        RadarManager data = new RadarManager();

        if (tag.contains("NextRadarId")) {
            data.nextRadarId = tag.getInt("NextRadarId");
        }

        ListTag list = tag.getList("Radars", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag rTag = list.getCompound(i);

            UUID id = rTag.hasUUID("Id") ? rTag.getUUID("Id") : UUID.randomUUID();
            BlockPos pos = BlockPos.of(rTag.getLong("Pos"));

            ResourceKey<Level> dim = Level.OVERWORLD;
            if (rTag.contains("Dimension")) {
                ResourceLocation res = ResourceLocation.tryParse(rTag.getString("Dimension"));
                if (res != null) dim = ResourceKey.create(Registries.DIMENSION, res);
            }
            GlobalPos globalPos = GlobalPos.of(dim, pos);
            int radius = rTag.getInt("Radius");
            boolean active = !rTag.contains("Active") || rTag.getBoolean("Active");
            // An unnamed entry takes the counter's current value and advances it, so two unnamed
            // entries with counter 4 become "Radar #4" and "Radar #5".
            String name = rTag.contains("Name") ? rTag.getString("Name") : "Radar #" + (data.nextRadarId++);
            UUID owner = rTag.hasUUID("Owner") ? rTag.getUUID("Owner") : Util.NIL_UUID;

            // Without both center keys, or with an unparsable center dimension, the loading center
            // is the radar block itself.
            GlobalPos centerPos = globalPos;
            if (rTag.contains("CenterDimension") && rTag.contains("CenterPos")) {
                ResourceLocation lRes = ResourceLocation.tryParse(rTag.getString("CenterDimension"));
                if (lRes != null) {
                    ResourceKey<Level> lDim = ResourceKey.create(Registries.DIMENSION, lRes);
                    centerPos = GlobalPos.of(lDim, BlockPos.of(rTag.getLong("CenterPos")));
                }
            }

            boolean isContraption = rTag.contains("IsContraption") && rTag.getBoolean("IsContraption");
            UUID subLevelId = rTag.hasUUID("SubLevelId") ? rTag.getUUID("SubLevelId") : null;

            RadarData rData = new RadarData(id, globalPos, radius, active, name, owner, centerPos, isContraption, subLevelId);
            if (rTag.contains("Suspended"))
                rData.suspended = rTag.getBoolean("Suspended");

            if (rTag.hasUUID("TrainId")) {
                rData.trainId = rTag.getUUID("TrainId");
                rData.carriageIndex = rTag.getInt("CarriageIndex");
            }

            if (rTag.contains("ExtraChunks")) {
                ListTag extraChunksList = rTag.getList("ExtraChunks", Tag.TAG_COMPOUND);
                for (int j = 0; j < extraChunksList.size(); j++) {
                    CompoundTag cpTag = extraChunksList.getCompound(j);
                    rData.extraChunks.add(new ChunkPos(cpTag.getInt("x"), cpTag.getInt("z")));
                }
            }
            data.radars.put(id, rData);
            // Rebuilds the owner index, which is not saved separately.
            data.playerRadars.computeIfAbsent(owner, k -> new HashSet<>()).add(id);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("NextRadarId", nextRadarId);

        ListTag list = new ListTag();
        for (Map.Entry<UUID, RadarData> entry : radars.entrySet()) {
            CompoundTag rTag = new CompoundTag();
            rTag.putUUID("Id", entry.getKey());
            rTag.putLong("Pos", entry.getValue().pos.pos().asLong());
            rTag.putString("Dimension", entry.getValue().pos.dimension().location().toString());
            rTag.putInt("Radius", entry.getValue().radius);
            rTag.putBoolean("Active", entry.getValue().active);
            rTag.putBoolean("Suspended", entry.getValue().suspended);
            rTag.putString("Name", entry.getValue().name);
            rTag.putUUID("Owner", entry.getValue().owner);
            rTag.putBoolean("IsContraption", entry.getValue().isContraption);
            if (entry.getValue().subLevelId != null) {
                rTag.putUUID("SubLevelId", entry.getValue().subLevelId);
            }

            if (entry.getValue().centerPos != null) {
                rTag.putString("CenterDimension", entry.getValue().centerPos.dimension().location().toString());
                rTag.putLong("CenterPos", entry.getValue().centerPos.pos().asLong());
            }

            if (entry.getValue().trainId != null) {
                rTag.putUUID("TrainId", entry.getValue().trainId);
                rTag.putInt("CarriageIndex", entry.getValue().carriageIndex);
            }
            if (!entry.getValue().extraChunks.isEmpty()) {
                ListTag extraChunksList = new ListTag();
                for (ChunkPos cp : entry.getValue().extraChunks) {
                    CompoundTag cpTag = new CompoundTag();
                    cpTag.putInt("x", cp.x);
                    cpTag.putInt("z", cp.z);
                    extraChunksList.add(cpTag);
                }
                rTag.put("ExtraChunks", extraChunksList);
            }
            list.add(rTag);
        }
        tag.put("Radars", list);
        return tag;
    }

    /**
     * Always stored in the overworld's data storage whatever level is passed, so radars in every
     * dimension share this one instance.
     */
    public static RadarManager get(ServerLevel level) {
        return (RadarManager) level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RadarManager::new, RadarManager::load, null), "simplelogistics_radars"
        );
    }

    /**
     * Returns {minX, maxX, minZ, maxZ} in chunk coordinates for a square `radius` chunks wide. An
     * odd radius centers on the block's chunk: radius 3 in chunk x=5 gives 4..6. An even radius
     * cannot center, so it extends toward the half of the chunk the block sits in: radius 4 with
     * block x=88 (chunk 5, offset 8) gives 4..7, with block x=80 (offset 0) gives 3..6. Radius 0
     * yields min greater than max, an empty square.
     */
    public static int[] getRadarBounds(BlockPos pos, int radius) {
        // Arithmetic shift and mask floor correctly for negatives: block x=-1 is chunk -1 at
        // offset 15.
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        int rx = pos.getX() & 15, rz = pos.getZ() & 15;
        int half = radius / 2;
        int minX, maxX, minZ, maxZ;
        if (radius % 2 != 0) {
            minX = cx - half;
            maxX = cx + half;
            minZ = cz - half;
            maxZ = cz + half;
        } else {
            if (rx >= 8) {
                minX = cx - half + 1;
                maxX = cx + half;
            } else {
                minX = cx - half;
                maxX = cx + half - 1;
            }
            if (rz >= 8) {
                minZ = cz - half + 1;
                maxZ = cz + half;
            } else {
                minZ = cz - half;
                maxZ = cz + half - 1;
            }
        }
        return new int[]{minX, maxX, minZ, maxZ};
    }

    /**
     * Counts the chunks this radar costs against the limit: radius squared plus extras outside the
     * base square. Radius 3 with two extras, one inside the square, costs 9 + 1 = 10.
     */
    public int getActualChunkCount(RadarData data) {
        int baseChunks = data.radius * data.radius;
        GlobalPos loadPos = data.centerPos != null ? data.centerPos : data.pos;
        int[] bounds = getRadarBounds(loadPos.pos(), data.radius);
        int extraCount = 0;
        for (ChunkPos cp : data.extraChunks) {
            if (!(cp.x >= bounds[0] && cp.x <= bounds[1] && cp.z >= bounds[2] && cp.z <= bounds[3])) {
                extraCount++;
            }
        }
        return baseChunks + extraCount;
    }

    /**
     * Applies the group budget to every active radar of the owner's group, all or nothing. The
     * limit is the configured per-player value times group size; -1 or a nil owner means
     * unlimited. Suspended radars still count toward the total, so they resume only when the whole
     * group fits. With a per-player value of 25 and two members, radars costing 36 and 25 total 61
     * > 50, so both are suspended. Returns whether any flag flipped.
     */
    public boolean enforcePlayerLimit(MinecraftServer server, UUID owner) {
        GroupManager groupManager = GroupManager.get(server);
        Set<UUID> groupMembers = groupManager.getGroupMembers(owner);
        int baseLimit = ModConfig.MAX_RADAR_LOADED_CHUNKS_PER_PLAYER.get();
        int limit = baseLimit == -1 || owner.equals(Util.NIL_UUID) ? Integer.MAX_VALUE : baseLimit * groupMembers.size();

        int totalRequested = 0;
        List<RadarData> activeRadars = new ArrayList<>();

        for (UUID memberId : groupMembers) {
            Set<UUID> radarsOfPlayer = playerRadars.getOrDefault(memberId, Collections.emptySet());
            for (UUID rId : radarsOfPlayer) {
                RadarData data = radars.get(rId);
                if (data != null && data.active) {
                    activeRadars.add(data);
                    totalRequested += getActualChunkCount(data);
                }
            }
        }

        boolean overLimit = totalRequested > limit;
        boolean changed = false;

        for (RadarData data : activeRadars) {
            boolean previousSuspended = data.suspended;
            if (overLimit) {
                if (!data.suspended) {
                    removeRadarTickets(server, data.id, data.radius);
                    data.suspended = true;
                    changed = true;
                }
            } else {
                if (data.suspended) {
                    data.suspended = false;
                    // Re-adding tickets here is what actually starts loading for radars that other
                    // methods marked suspended after a change.
                    applyTickets(server, data.id, data.radius, true);

                    changed = true;
                }
            }
            // Only flipped radars whose block is loaded have their block entity updated; unloaded
            // blocks are skipped rather than loaded.
            if (previousSuspended != data.suspended) {
                ServerLevel targetLevel = server.getLevel(data.pos.dimension());
                if (targetLevel != null && targetLevel.isLoaded(data.pos.pos()) && targetLevel.getBlockEntity(data.pos.pos()) instanceof RadarBlockEntity be) {
                    be.syncFromManager(data.radius, data.active, data.suspended, data.name);
                }
            }
        }
        if (changed) setDirty();
        return changed;
    }

    /**
     * Picks the lowest free "Radar #n"; with #1 and #3 taken this returns "Radar #2".
     */
    public String generateUniqueName() {
        Set<String> namesInUse = radars.values().stream().map(r -> r.name).collect(Collectors.toSet());
        int i = 1;
        while (namesInUse.contains("Radar #" + i)) {
            i++;
        }
        return "Radar #" + i;
    }

    /**
     * Applies monitor edits. Tickets must be dropped before the radius is overwritten because
     * `applyTickets` sizes the square from the radius it is given. Marking a radar suspended on
     * activation or resize lets `enforcePlayerLimit` attach tickets for the new size only if the
     * group stays within budget.
     */
    public void updateRadarFromMonitor(MinecraftServer server, UUID radarId, int newRadius, boolean newActive, String newName) {
        RadarData data = radars.get(radarId);
        if (data == null) return;

        boolean radiusChanged = data.radius != newRadius;
        boolean activeChanged = data.active != newActive;
        boolean nameChanged = !data.name.equals(newName);

        if (radiusChanged || activeChanged || nameChanged) {
            // Turning off a running radar: release its current square.
            if (!newActive && data.active && !data.suspended) {
                removeRadarTickets(server, radarId, data.radius);
            } else if (newActive && data.active && radiusChanged && !data.suspended) {
                removeRadarTickets(server, radarId, data.radius);
                data.suspended = true;
            } else if (newActive && !data.active) {
                data.suspended = true;
            }
            data.radius = newRadius;
            data.active = newActive;
            data.name = newName;
            // An inactive radar is never suspended, so it never counts toward or gets resumed by
            // the limit logic.
            if (!newActive) {
                data.suspended = false;
            }
            setDirty();
            // A rename alone does not alter chunk usage, so the limit check is skipped.
            if (activeChanged || radiusChanged) {
                this.enforcePlayerLimit(server, data.owner);
            }
            this.syncToAllViewers(server);

            // Updates the block entity directly because `enforcePlayerLimit` only syncs blocks
            // whose suspended flag flipped.
            ServerLevel targetLevel = server.getLevel(data.pos.dimension());
            if (targetLevel != null && targetLevel.isLoaded(data.pos.pos()) && targetLevel.getBlockEntity(data.pos.pos()) instanceof RadarBlockEntity be) {
                be.syncFromManager(newRadius, newActive, data.suspended, newName);
            }
        }
    }

    /**
     * Replaces the radar's extra chunks and patches tickets by set difference. Returns false when
     * the id is unknown, the sets are equal, or the loading dimension is missing, in which case
     * nothing is stored.
     */
    public boolean updateExtraChunks(MinecraftServer server, UUID radarId, Set<ChunkPos> newExtraChunks, boolean sync) {
        RadarData data = radars.get(radarId);
        if (data == null) return false;

        Set<ChunkPos> toAdd = new HashSet<>(newExtraChunks);
        toAdd.removeAll(data.extraChunks);
        Set<ChunkPos> toRemove = new HashSet<>(data.extraChunks);
        toRemove.removeAll(newExtraChunks);
        if (toAdd.isEmpty() && toRemove.isEmpty())
            return false;

        // Extra chunks are ticketed in the loading center's dimension, the same one `applyTickets`
        // uses.
        GlobalPos loadPos = data.centerPos != null ? data.centerPos : data.pos;
        ServerLevel targetLevel = server.getLevel(loadPos.dimension());
        if (targetLevel == null) return false;

        // The stored set is replaced before the limit check so `getActualChunkCount` sees the new
        // extras.
        data.extraChunks.clear();
        data.extraChunks.addAll(newExtraChunks);
        setDirty();

        // A suspended or inactive radar holds no tickets, so only a running one is patched
        // incrementally; enforcePlayerLimit then applies the group rule.
        if (data.active && !data.suspended) {
            int[] bounds = getRadarBounds(loadPos.pos(), data.radius);
            for (ChunkPos target : toRemove) {
                // The base square shares the same ticket key, so its chunks keep their ticket.
                if (target.x >= bounds[0] && target.x <= bounds[1] && target.z >= bounds[2] && target.z <= bounds[3]) continue;
                targetLevel.getChunkSource().removeRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
            }
            // New chunks are ticketed unless the compat layer reports the position as logical, the
            // same rule `applyTickets` applies.
            for (ChunkPos target : toAdd) {
                BlockPos chunkPos = new BlockPos(target.x << 4, 0, target.z << 4);
                if (!SableCompatUtil.isLogicalPos(targetLevel, chunkPos)) {
                    targetLevel.getChunkSource().addRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
                }
            }
        }
        // Adding chunks can push the group over budget, and removing them can let suspended radars
        // resume.
        this.enforcePlayerLimit(server, data.owner);

        if (sync) {
            this.syncToAllViewers(server);
        }
        return true;
    }

    /**
     * Convenience overload that always syncs viewers.
     */
    public void updateExtraChunks(MinecraftServer server, UUID radarId, Set<ChunkPos> newExtraChunks) {
        this.updateExtraChunks(server, radarId, newExtraChunks, true);
    }

    /**
     * Moves the loading center, returning false for an unknown id or an unchanged center. Old
     * tickets are released before `centerPos` changes because `applyTickets` reads the center from
     * the record. Tickets are only moved when the square changes: radius 3 moving from block x=80
     * to x=90 stays in chunk 5, so nothing is re-ticketed.
     */
    public boolean updateCenterPos(MinecraftServer server, UUID radarId, GlobalPos newLoadingCenter, boolean sync) {
        RadarData data = radars.get(radarId);
        if (data != null) {
            GlobalPos oldLoadingCenter = data.centerPos != null ? data.centerPos : data.pos;
            if (oldLoadingCenter.equals(newLoadingCenter)) return false;

            int[] oldBounds = getRadarBounds(oldLoadingCenter.pos(), data.radius);
            int[] newBounds = getRadarBounds(newLoadingCenter.pos(), data.radius);
            boolean boundsChanged = oldBounds[0] != newBounds[0] || oldBounds[1] != newBounds[1] || oldBounds[2] != newBounds[2] || oldBounds[3] != newBounds[3];

            if (boundsChanged && data.active && !data.suspended) {
                applyTickets(server, radarId, data.radius, false);
            }

            data.centerPos = newLoadingCenter;
            if (boundsChanged && data.active && !data.suspended) {
                applyTickets(server, radarId, data.radius, true);
            }
            setDirty();
            // Players viewing this radar through a monitor have their remote-view ticket moved to
            // follow the new center.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.containerMenu instanceof RadarMonitorMenu menu && radarId.equals(menu.viewedRadarId))
                    menu.moveRemoteViewTicket(player, oldLoadingCenter, newLoadingCenter);
            }
            if (sync) {
                this.syncToAllViewers(server);
            }
            return true;
        }
        return false;
    }

    /**
     * Convenience overload that always syncs viewers.
     */
    public void updateCenterPos(MinecraftServer server, UUID radarId, GlobalPos newLoadingCenter) {
        this.updateCenterPos(server, radarId, newLoadingCenter, true);
    }

    /**
     * Runs per server tick. Radars on a vanished sub-level are removed, train radars are delegated
     * to the Create integration, and every 200th call running radars re-apply their tickets.
     * Removals are collected and applied after the loop because `removeRadar` edits `radars` while
     * it is being iterated.
     */
    public void tick(MinecraftServer server) {
        List<UUID> toRemove = new ArrayList<>();
        tickCounter++;
        boolean shouldRefreshTickets = (tickCounter % 200 == 0);

        for (Map.Entry<UUID, RadarData> entry : radars.entrySet()) {
            RadarData data = entry.getValue();

            if (data.subLevelId != null) {
                ServerLevel targetLevel = server.getLevel(data.pos.dimension());
                if (targetLevel != null && SableCompatUtil.isSubLevelMissing(targetLevel, data.subLevelId, data.pos.pos())) {
                    toRemove.add(entry.getKey());
                    continue;
                }
            }

            // Train radars skip the periodic refresh even without Create loaded; the compat tick
            // may add ids to `toRemove`.
            if (data.isContraption && data.trainId != null) {
                if (IS_CREATE_LOADED) {
                    CreateRadarServerCompat.tickTrain(server, entry.getKey(), data, toRemove, this);
                }
                continue;
            }
            if (shouldRefreshTickets && data.active && !data.suspended) {
                applyTickets(server, data.id, data.radius, true);
            }
        }
        for (UUID id : toRemove) {
            removeRadar(server, id);
        }
    }

    /**
     * Re-checks every owner that has radars and sends one sync afterwards only if any radar's
     * state flipped.
     */
    public void enforceAllPlayerLimits(MinecraftServer server) {
        if (server == null)
            return;
        // Iterates a snapshot of the owners.
        Set<UUID> owners = new HashSet<>(playerRadars.keySet());
        boolean anyChanged = false;
        for (UUID owner : owners) {
            if (enforcePlayerLimit(server, owner)) {
                anyChanged = true;
            }
        }
        if (anyChanged)
            syncToAllViewers(server);
    }

    /**
     * Sends one player the radars owned by members of their group, with centers resolved and the
     * limit scaled by group size; -1 is passed through for unlimited.
     */
    public void syncToPlayer(ServerPlayer player) {
        GroupManager groupManager = GroupManager.get(player.server);
        Set<UUID> allowedUUIDs = groupManager.getGroupMembers(player.getUUID());
        int baseLimit = ModConfig.MAX_RADAR_LOADED_CHUNKS_PER_PLAYER.get();
        int limit = baseLimit == -1 ? -1 : baseLimit * allowedUUIDs.size();

        List<SyncRadarsPayload.RadarEntry> list = radars.entrySet().stream()
                .filter(e -> allowedUUIDs.contains(e.getValue().owner))
                .map(e -> {
                    GlobalPos center = e.getValue().centerPos != null ? e.getValue().centerPos : e.getValue().pos;
                    return new SyncRadarsPayload.RadarEntry(e.getKey(), e.getValue().pos, center, e.getValue().radius, e.getValue().active, e.getValue().suspended, e.getValue().name, e.getValue().owner, new ArrayList<>(e.getValue().extraChunks));
                })
                .collect(Collectors.toList());
        PacketDistributor.sendToPlayer(player, new SyncRadarsPayload(list, limit));
    }

    /**
     * Same payload as `syncToPlayer`, built per player but only for those with a radar or monitor
     * screen open, so closed screens receive nothing.
     */
    public void syncToAllViewers(MinecraftServer server) {
        GroupManager groupManager = GroupManager.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof RadarMenu || player.containerMenu instanceof RadarMonitorMenu) {
                Set<UUID> allowedUUIDs = groupManager.getGroupMembers(player.getUUID());
                int baseLimit = ModConfig.MAX_RADAR_LOADED_CHUNKS_PER_PLAYER.get();
                int limit = baseLimit == -1 ? -1 : baseLimit * allowedUUIDs.size();

                List<SyncRadarsPayload.RadarEntry> list = radars.entrySet().stream()
                        .filter(e -> allowedUUIDs.contains(e.getValue().owner))
                        .map(e -> {
                            GlobalPos center = e.getValue().centerPos != null ? e.getValue().centerPos : e.getValue().pos;
                            return new SyncRadarsPayload.RadarEntry(e.getKey(), e.getValue().pos, center, e.getValue().radius, e.getValue().active, e.getValue().suspended, e.getValue().name, e.getValue().owner, new ArrayList<>(e.getValue().extraChunks));
                        })
                        .collect(Collectors.toList());
                PacketDistributor.sendToPlayer(player, new SyncRadarsPayload(list, limit));
            }
        }
    }

    /**
     * Overload for non-contraption radars.
     */
    public void addRadar(MinecraftServer server, UUID radarId, GlobalPos pos, GlobalPos loadingCenter, int radius, String name, UUID owner, boolean intendedActive) {
        this.addRadar(server, radarId, pos, loadingCenter, radius, name, owner, false, intendedActive);
    }

    /**
     * Creates or replaces the record for `radarId`. A replaced running radar drops its tickets
     * first, while the old record is still in the map. A new active radar starts suspended so
     * `enforcePlayerLimit` grants tickets only within budget. Train linkage and extra chunks carry
     * over only when the old record belonged to a train.
     */
    public void addRadar(MinecraftServer server, UUID radarId, GlobalPos pos, GlobalPos loadingCenter, int radius, String name, UUID owner, boolean isContraption, boolean intendedActive) {
        RadarData data = radars.get(radarId);
        if (data != null && data.active && !data.suspended) {
            removeRadarTickets(server, radarId, data.radius);
        }

        // Null or empty names get the lowest free default name.
        String finalName = (name != null && !name.isEmpty()) ? name : generateUniqueName();

        // Only block-placed radars record the sub-level they sit on; `tick` removes the radar once
        // that sub-level is reported missing.
        UUID subLevelId = null;
        if (!isContraption) {
            ServerLevel targetLevel = server.getLevel(pos.dimension());
            if (targetLevel != null)
                subLevelId = SableCompatUtil.getSubLevelUUID(targetLevel, pos.pos());
        }

        RadarData newData = new RadarData(radarId, pos, radius, intendedActive, finalName, owner, loadingCenter, isContraption, subLevelId);
        if (intendedActive)
            newData.suspended = true;

        if (data != null && data.trainId != null) {
            newData.trainId = data.trainId;
            newData.carriageIndex = data.carriageIndex;
            if (!data.extraChunks.isEmpty()) {
                newData.extraChunks.addAll(data.extraChunks);
            }
        }

        radars.put(radarId, newData);
        playerRadars.computeIfAbsent(owner, k -> new HashSet<>()).add(radarId);

        setDirty();
        this.enforcePlayerLimit(server, owner);
        this.syncToAllViewers(server);
    }

    /**
     * Registers a radar as a contraption through `addRadar`, then links it to its train and
     * carriage; the train link is set after that call's limit check and sync.
     */
    public void addTrainRadar(MinecraftServer server, UUID radarId, GlobalPos pos, GlobalPos loadingCenter, int radius, String name, UUID owner, UUID trainId, int carriageIndex, boolean intendedActive) {
        addRadar(server, radarId, pos, loadingCenter, radius, name, owner, true, intendedActive);
        RadarData data = radars.get(radarId);
        if (data != null) {
            data.trainId = trainId;
            data.carriageIndex = carriageIndex;
            setDirty();
        }
    }

    /**
     * Only acts on active radars. A suspended one holds no tickets, so only a running one releases
     * any; the limit check then lets other suspended radars in the group resume.
     */
    public void deactivateRadar(MinecraftServer server, UUID radarId) {
        RadarData data = radars.get(radarId);
        if (data != null && data.active) {
            if (!data.suspended)
                removeRadarTickets(server, radarId, data.radius);
            data.active = false;
            data.suspended = false;
            setDirty();
            this.enforcePlayerLimit(server, data.owner);
            this.syncToAllViewers(server);
        }
    }

    /**
     * Releases tickets if running, removes the radar from both maps, and drops the owner's entry
     * once empty so `enforceAllPlayerLimits` stops visiting that owner.
     */
    public void removeRadar(MinecraftServer server, UUID radarId) {
        RadarData data = radars.get(radarId);
        if (data != null) {
            if (data.active && !data.suspended)
                removeRadarTickets(server, radarId, data.radius);
            radars.remove(radarId);
            Set<UUID> pRadars = playerRadars.get(data.owner);
            if (pRadars != null) {
                pRadars.remove(radarId);
                if (pRadars.isEmpty())
                    playerRadars.remove(data.owner);
            }
            setDirty();
            this.enforcePlayerLimit(server, data.owner);
            this.syncToAllViewers(server);
        }
    }

    private void removeRadarTickets(MinecraftServer server, UUID radarId, int radius) {
        applyTickets(server, radarId, radius, false);
    }

    /**
     * Re-adds tickets for every running radar from the stored records.
     */
    public void forceAllChunks(MinecraftServer server) {
        for (Map.Entry<UUID, RadarData> entry : radars.entrySet()) {
            if (entry.getValue().active && !entry.getValue().suspended)
                applyTickets(server, entry.getKey(), entry.getValue().radius, true);
        }
    }

    /**
     * Adds or removes the radar's tickets over the base square plus its extra chunks. The square
     * uses the `radius` argument, not the stored one, so callers can release an old size. Removal
     * ignores the logical-position check so it releases whatever was added. An unknown id or
     * missing dimension does nothing.
     */
    private void applyTickets(MinecraftServer server, UUID radarId, int radius, boolean add) {
        RadarData data = radars.get(radarId);
        if (data == null)
            return;

        GlobalPos loadPos = data.centerPos != null ? data.centerPos : data.pos;
        ServerLevel targetLevel = server.getLevel(loadPos.dimension());

        if (targetLevel == null)
            return;

        int[] bounds = getRadarBounds(loadPos.pos(), radius);
        for (int x = bounds[0]; x <= bounds[1]; x++) {
            for (int z = bounds[2]; z <= bounds[3]; z++) {
                ChunkPos target = new ChunkPos(x, z);
                if (add) {
                    BlockPos chunkPos = new BlockPos(target.x << 4, 0, target.z << 4);
                    if (!SableCompatUtil.isLogicalPos(targetLevel, chunkPos)) {
                        // Level-2 region tickets keyed by radar id, so one radar's removal leaves
                        // other radars' tickets on the same chunk in place.
                        targetLevel.getChunkSource().addRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
                    }
                } else {
                    targetLevel.getChunkSource().removeRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
                }
            }
        }
        if (add) {
            for (ChunkPos target : data.extraChunks) {
                BlockPos chunkPos = new BlockPos(target.x << 4, 0, target.z << 4);
                if (!SableCompatUtil.isLogicalPos(targetLevel, chunkPos)) {
                    targetLevel.getChunkSource().addRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
                }
            }
        } else {
            for (ChunkPos target : data.extraChunks) {
                targetLevel.getChunkSource().removeRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
            }
        }
    }

    /**
     * Removes non-contraption radars whose position no longer holds a radar block entity with the
     * same id, and returns how many were removed. With `loadChunks` false, unloaded positions are
     * skipped; otherwise reading the block entity loads the chunk. Radars in a missing dimension
     * are kept.
     */
    public int cleanupGhostRadars(MinecraftServer server, boolean loadChunks) {
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, RadarData> entry : radars.entrySet()) {
            RadarData data = entry.getValue();
            if (data.isContraption) {
                continue;
            }
            ServerLevel targetLevel = server.getLevel(data.pos.dimension());
            if (targetLevel != null) {
                if (!loadChunks && !targetLevel.isLoaded(data.pos.pos())) {
                    continue;
                }
                BlockEntity be = targetLevel.getBlockEntity(data.pos.pos());
                if (!(be instanceof RadarBlockEntity radarBe) || !radarBe.getRadarId().equals(entry.getKey())) {
                    toRemove.add(entry.getKey());
                }
            }
        }
        for (UUID id : toRemove) {
            removeRadar(server, id);
        }
        return toRemove.size();
    }

    public RadarData getRadar(UUID radarId) {
        return radars.get(radarId);
    }

    /**
     * Returns a copy so callers can remove radars while iterating.
     */
    public Set<UUID> getAllRadarIds() {
        return new HashSet<>(radars.keySet());
    }
}
