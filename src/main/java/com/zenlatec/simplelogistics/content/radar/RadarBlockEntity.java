/*
 * Keeps a radar block's settings (radius, enabled, suspended, name) in step with the RadarManager
 * of its server level, keyed by a UUID created on first use. On load the manager's copy wins over
 * saved NBT; the radar is registered only when the manager has no entry. The same copy is re-read
 * when building client update tags, and syncFromManager pushes it in. The client tick turns a
 * display angle and, inside a Sable sub-level, feeds the exact world position to an open monitor
 * screen. The server tick, also only inside a sub-level, pushes the moving center and the chunks
 * the sub-level covers to the manager.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.radar.client.RadarClientHandler;
import com.zenlatec.simplelogistics.content.radar.client.RadarMonitorScreen;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class RadarBlockEntity extends OwnedBlockEntity implements MenuProvider {
    /**
     * Chunk ticket type whose keys are radar UUIDs, ordered with UUID.compareTo.
     */
    public static final TicketType<UUID> RADAR_TICKET = TicketType.create("simplelogistics:radar", UUID::compareTo);
    /**
     * Stays null until getRadarId or loadAdditional assigns it; saveAdditional writes it only when
     * set.
     */
    private UUID radarId;
    /**
     * Degrees in [0, 360), except that prevAngle can sit just below zero right after a wrap.
     */
    public float angle;
    public float prevAngle;

    /**
     * Caches from the previous server tick, compared each tick to decide whether the manager must
     * be told anything.
     */
    private BlockPos lastGlobalBlockPos = null;
    private ResourceKey<Level> lastGlobalDimension = null;
    private Vec3 lastExactGlobalPos = null;
    /**
     * The MAX/MIN sentinels make sure the first computed chunk span always differs, so the first
     * tick reports it.
     */
    private int lastMinChunkX = Integer.MAX_VALUE, lastMinChunkZ = Integer.MAX_VALUE;
    private int lastMaxChunkX = Integer.MIN_VALUE, lastMaxChunkZ = Integer.MIN_VALUE;

    private boolean enabled = true;
    private boolean suspended = false;
    private int radius = 1;
    /**
     * Upper limit used by setRadius and applySettings, which clamp to 1..9.
     */
    public static final int MAX_RADIUS = 9;
    private String radarName = "";

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADAR_BE.get(), pos, state);
        // Start angle derived from a position hash
        angle = Math.abs((pos.getX() * 73856093 ^ pos.getY() * 19349663 ^ pos.getZ() * 83492791) % 360);
        prevAngle = angle;
    }

    /**
     * Creating the id marks the entity dirty so the same id is saved and survives reloads.
     */
    public UUID getRadarId() {
        if (this.radarId == null) {
            this.radarId = UUID.randomUUID();
            setChanged();
        }
        return this.radarId;
    }

    public boolean isEnabled() { return enabled; }

    public boolean isSuspended() { return suspended; }
    /**
     * Unlike setEnabled and setRadius, this only stores the flag and marks dirty; it does not
     * forward the change to the manager.
     */
    public void setSuspended(boolean newSuspended) {
        if (this.suspended == newSuspended) return;
        this.suspended = newSuspended;
        setChanged();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, RadarBlockEntity be) {
        if (be.enabled && !be.suspended) {
            be.prevAngle = be.angle;
            // Three degrees per tick, one full turn every 120 ticks.
            be.angle += 3.0f;
            // Both values drop by 360 so their gap stays 3: prevAngle 358 and angle 361 become -2
            // and 1.
            if (be.angle >= 360.0f) {
                be.angle -= 360.0f;
                be.prevAngle -= 360.0f;
            }
            if (SableCompatUtil.isInsideSubLevel(be)) {
                RadarClientHandler.updateExactClientPos(be);
            }
        } else {
            // Equal angles hold the dish still while disabled or suspended.
            be.prevAngle = be.angle;
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState ignoredstate, RadarBlockEntity be) {
        if (level.isClientSide) return;
        // Radars that are not in a sub-level never move, so they are only registered in onLoad and
        // setOwner.
        if (!SableCompatUtil.isInsideSubLevel(be)) return;

        GlobalPos currentGlobalPos = be.calculateGlobalPos();
        BlockPos currentBlockPos = currentGlobalPos.pos();
        boolean boundsChanged = false;

        SubLevelAccess subLevelAccess = SableCompatUtil.getSubLevelData(level, pos);
        // The exact world position of the block center, used below only to find the direction of
        // travel.
        Vec3 currentExactPos = SableCompatUtil.toGlobalPos(level, Vec3.atCenterOf(pos));

        if (subLevelAccess != null) {
            BoundingBox3dc bb = subLevelAccess.boundingBox();
            // Two blocks of padding; >> 4 turns block to chunk coordinates and floors negatives,
            // so minX -1.5 gives floor(-3.5) = -4, chunk -1.
            double margin = 2.0;
            int minX = Mth.floor(bb.minX() - margin) >> 4;
            int minZ = Mth.floor(bb.minZ() - margin) >> 4;
            int maxX = Mth.floor(bb.maxX() + margin) >> 4;
            int maxZ = Mth.floor(bb.maxZ() + margin) >> 4;

            // Widen the chunk bounds by one in the direction of travel, or on all sides without a previous position
            if (be.lastExactGlobalPos != null) {
                double exactDeltaX = currentExactPos.x - be.lastExactGlobalPos.x;
                double exactDeltaZ = currentExactPos.z - be.lastExactGlobalPos.z;
                // Moves of 0.01 blocks or less per tick count as standing still, so tiny jitter
                // does not flip the widened edge.
                double threshold = 0.01;

                // Only the leading edge grows: moving toward +x raises maxX by one and leaves minX
                // alone.
                if (exactDeltaX > threshold) maxX += 1;
                else if (exactDeltaX < -threshold) minX -= 1;

                if (exactDeltaZ > threshold) maxZ += 1;
                else if (exactDeltaZ < -threshold) minZ -= 1;
            } else {
                minX--;
                minZ--;
                maxX++;
                maxZ++;
            }

            // A changed span also forces the center update below, even when the rounded block
            // position stayed the same.
            if (be.lastMinChunkX != minX || be.lastMinChunkZ != minZ || be.lastMaxChunkX != maxX || be.lastMaxChunkZ != maxZ) {
                be.lastMinChunkX = minX;
                be.lastMinChunkZ = minZ;
                be.lastMaxChunkX = maxX;
                be.lastMaxChunkZ = maxZ;
                boundsChanged = true;
            }
        }
        // Stored after the span is computed, so the next tick measures movement against this tick.
        be.lastExactGlobalPos = currentExactPos;

        RadarManager manager = RadarManager.get((ServerLevel) level);
        boolean didChange = false;
        boolean hasPrevBlockPos = (be.lastGlobalBlockPos != null);

        // On the first pass lastGlobalBlockPos is null and the check short-circuits; a dimension
        // change also triggers an update.
        if (boundsChanged || !hasPrevBlockPos || !be.lastGlobalBlockPos.equals(currentBlockPos) || !currentGlobalPos.dimension().equals(be.lastGlobalDimension)) {
            be.lastGlobalBlockPos = currentBlockPos;
            be.lastGlobalDimension = currentGlobalPos.dimension();
            // Results are OR-ed so that one sync at the end covers both manager updates.
            didChange |= manager.updateCenterPos(level.getServer(), be.getRadarId(), currentGlobalPos, false);
        }

        if (subLevelAccess != null) {
            Set<ChunkPos> requiredChunks = new HashSet<>();
            // The comparisons below read the array as [minChunkX, maxChunkX, minChunkZ, maxChunkZ]
            // of the radar's own area.
            int[] bounds = RadarManager.getRadarBounds(currentBlockPos, be.radius);

            // Chunks covered by the sub-level but outside the regular radar area
            for (int cx = be.lastMinChunkX; cx <= be.lastMaxChunkX; cx++) {
                for (int cz = be.lastMinChunkZ; cz <= be.lastMaxChunkZ; cz++) {
                    if (cx < bounds[0] || cx > bounds[1] || cz < bounds[2] || cz > bounds[3]) {
                        requiredChunks.add(new ChunkPos(cx, cz));
                    }
                }
            }
            // Sent every tick; when the sub-level lies wholly inside the radar area the set is
            // empty.
            didChange |= manager.updateExtraChunks(level.getServer(), be.getRadarId(), requiredChunks, false);
        }

        // Viewers are synced at most once per tick, and only when the manager reports a change.
        if (didChange) {
            manager.syncToAllViewers(level.getServer());
        }
    }

    /**
     * With no level yet, the raw position in the overworld is returned; inside a sub-level the
     * block position is converted to world coordinates.
     */
    public GlobalPos calculateGlobalPos() {
        if (this.level == null) return GlobalPos.of(Level.OVERWORLD, this.worldPosition);
        if (SableCompatUtil.isInsideSubLevel(this)) {
            return GlobalPos.of(this.level.dimension(), SableCompatUtil.toGlobalPos(this.level, this.worldPosition));
        }
        return GlobalPos.of(this.level.dimension(), this.worldPosition);
    }

    public String getRadarName() { return radarName; }

    @Override
    public void setOwner(UUID newOwner) {
        // Only an unowned radar (owner equal to the nil UUID) can be claimed; later calls are
        // ignored.
        if (!getOwner().equals(Util.NIL_UUID)) return;
        super.setOwner(newOwner);
        if (level instanceof ServerLevel serverLevel) {
            RadarManager manager = RadarManager.get(serverLevel);
            GlobalPos gPos = GlobalPos.of(serverLevel.dimension(), worldPosition);
            GlobalPos globalCenter = calculateGlobalPos();
            // Removing and re-adding the entry makes the manager record the new owner together
            // with the current settings.
            manager.removeRadar(serverLevel.getServer(), getRadarId());
            manager.addRadar(serverLevel.getServer(), getRadarId(), gPos, globalCenter, radius, radarName, getOwner(), enabled);
            RadarManager.RadarData newlyAdded = manager.getRadar(getRadarId());
            if (newlyAdded != null) {
                // The manager may keep a new radar inactive or suspended; the local fields take
                // its answer so block and manager agree.
                if (enabled && !newlyAdded.active) enabled = false;
                suspended = newlyAdded.suspended;
            }
            setChanged();
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Each setter ignores unchanged values, marks dirty and sends all three settings to the
     * manager together.
     */
    public void setRadarName(String newName) {
        if (this.radarName.equals(newName)) return;
        this.radarName = newName;
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            RadarManager.get(serverLevel).updateRadarFromMonitor(serverLevel.getServer(), getRadarId(), radius, enabled, radarName);
        }
    }

    public void setEnabled(boolean newEnabled) {
        if (this.enabled == newEnabled) return;
        this.enabled = newEnabled;
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            RadarManager.get(serverLevel).updateRadarFromMonitor(serverLevel.getServer(), getRadarId(), radius, enabled, radarName);
        }
    }

    public void setRadius(int newRadius) {
        // Out-of-range values are clamped, not rejected: 12 becomes 9 and 0 becomes 1.
        int clampedRadius = Math.max(1, Math.min(newRadius, MAX_RADIUS));
        if (this.radius == clampedRadius) return;
        this.radius = clampedRadius;
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            RadarManager.get(serverLevel).updateRadarFromMonitor(serverLevel.getServer(), getRadarId(), radius, enabled, radarName);
        }
    }

    /**
     * Applies several settings at once, so the manager is called at most once however many values
     * changed.
     */
    public void applySettings(int newRadius, boolean newEnabled, String newName) {
        boolean changed = false;
        int clampedRadius = Math.max(1, Math.min(newRadius, MAX_RADIUS));
        if (this.radius != clampedRadius) {
            this.radius = clampedRadius;
            changed = true;
        }
        if (this.enabled != newEnabled) {
            this.enabled = newEnabled;
            changed = true;
        }
        if (!this.radarName.equals(newName)) {
            this.radarName = newName;
            changed = true;
        }

        if (changed) {
            setChanged();
            if (level instanceof ServerLevel serverLevel) {
                RadarManager.get(serverLevel).updateRadarFromMonitor(serverLevel.getServer(), getRadarId(), radius, enabled, radarName);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // On the client nothing is done here; clients get their state through the update tag.
        if (level instanceof ServerLevel serverLevel) {
            RadarManager manager = RadarManager.get(serverLevel);
            GlobalPos gPos = GlobalPos.of(serverLevel.dimension(), worldPosition);
            RadarManager.RadarData existing = manager.getRadar(getRadarId());
            // A copied block with an id already registered elsewhere gets a fresh id
            if (existing != null && !existing.isContraption && !existing.pos.equals(gPos)) {
                this.radarId = UUID.randomUUID();
                setChanged();
            }
            // Looked up again because the id may just have changed; an existing entry overrides
            // the values loaded from NBT.
            RadarManager.RadarData remoteData = manager.getRadar(getRadarId());
            if (remoteData != null) {
                this.radarName = remoteData.name;
                this.radius = remoteData.radius;
                this.enabled = remoteData.active;
                this.suspended = remoteData.suspended;
                super.setOwner(remoteData.owner);
            } else {
                // A name is generated only for a radar that is new to the manager and has none
                // saved.
                if (this.radarName == null || this.radarName.isEmpty()) {
                    this.radarName = manager.generateUniqueName();
                }
                GlobalPos globalCenter = calculateGlobalPos();
                manager.addRadar(serverLevel.getServer(), getRadarId(), gPos, globalCenter, radius, radarName, getOwner(), enabled);
                RadarManager.RadarData newlyAdded = manager.getRadar(getRadarId());
                if (newlyAdded != null) {
                    if (enabled && !newlyAdded.active) enabled = false;
                    suspended = newlyAdded.suspended;
                }
            }
            setChanged();
            // Flag 3 notifies neighbours and sends the block update to clients, who then receive
            // the refreshed update tag.
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag below.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Fields are refreshed from the manager before serializing, so clients always get the
        // manager's values, not stale local ones.
        if (this.level instanceof ServerLevel serverLevel) {
            RadarManager manager = RadarManager.get(serverLevel);
            RadarManager.RadarData data = manager.getRadar(getRadarId());
            if (data != null) {
                this.enabled = data.active;
                this.suspended = data.suspended;
                this.radius = data.radius;
                this.radarName = data.name;
            }
        }
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /**
     * Fields are written directly instead of through the setters, so the manager's values are not
     * sent back to it.
     */
    public void syncFromManager(int newRadius, boolean newActive, boolean newSuspended, String newName) {
        this.radius = newRadius;
        this.enabled = newActive;
        this.suspended = newSuspended;
        this.radarName = newName;
        setChanged();
        if (this.level instanceof ServerLevel sl) {
            sl.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (radarId != null) tag.putUUID("RadarId", radarId);
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("Suspended", suspended);
        tag.putInt("Radius", radius);
        tag.putString("RadarName", radarName);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.hasUUID("RadarId")) radarId = tag.getUUID("RadarId");
        // Missing keys read as false, 0 and "", so an untagged radar loads disabled with radius 0
        // until the manager entry overrides it.
        enabled = tag.getBoolean("Enabled");
        suspended = tag.getBoolean("Suspended");
        radius = tag.getInt("Radius");
        radarName = tag.getString("RadarName");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.simplelogistics.radar");
    }

    /**
     * Slot 0 is enabled, 1 radius and 2 suspended, as 0 or 1 for the flags; RadarMenu reads the
     * same indices.
     */
    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> enabled ? 1 : 0;
                case 1 -> radius;
                case 2 -> suspended ? 1 : 0;
                default -> 0;
            };
        }
        @Override
        public void set(int index, int value) {
            switch (index) {
                // Writes go through the setters, so clamping and manager forwarding still apply.
                case 0 -> setEnabled(value != 0);
                case 1 -> setRadius(value);
                case 2 -> setSuspended(value != 0);
            }
        }
        @Override
        public int getCount() { return 3; }
    };

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Server-side menu backed by the live data object; the client builds its own copy from the
        // network buffer.
        return new RadarMenu(containerId, this, data);
    }

    public static class ClientProxy {
        @OnlyIn(Dist.CLIENT)
        public static void updateExactClientPos(RadarBlockEntity be) {
            // Only a monitor screen viewing this radar remotely is updated; any other screen is
            // left alone.
            if(Minecraft.getInstance().screen instanceof RadarMonitorScreen screen) {
                if (screen.isRemoteViewing && be.getRadarId().equals(screen.remoteRadarId)) {
                    Vec3 exactPos = SableCompatUtil.toGlobalPos(be.getLevel(), Vec3.atCenterOf(be.getBlockPos()));
                    // On the first update there is no earlier position, so the previous one is set
                    // equal to the new one and the screen shows no jump.
                    screen.prevExactRemotePos = Objects.requireNonNullElse(screen.exactRemotePos, exactPos);
                    screen.exactRemotePos = exactPos;
                }
            }
        }
    }
}
