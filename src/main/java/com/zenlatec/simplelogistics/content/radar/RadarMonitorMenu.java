/*
 * Server-side container behind the radar monitor screen. It has no item slots, and its main job is
 * keeping a chunk ticket around the radar being viewed remotely. setRemoteView first releases any
 * previous ticket, then checks group ownership and that the radar block still exists before adding
 * a ticket at the radar's centre or position. moveRemoteViewTicket shifts the ticket when that
 * position changes, and closing the menu calls setRemoteView with isViewing false to release it.
 * After each change the player's chunk tracking is refreshed.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class RadarMonitorMenu extends AbstractContainerMenu implements com.zenlatec.simplelogistics.content.group.IOwnedMenu {
    /**
     * Tickets are ordered by the packed chunk coordinate. Add and remove pass the same ChunkPos as
     * both position and value so they match.
     */
    public static final net.minecraft.server.level.TicketType<net.minecraft.world.level.ChunkPos> REMOTE_VIEW_TICKET = net.minecraft.server.level.TicketType
            .create("simplelogistics_remote_view",
                    java.util.Comparator.comparingLong(net.minecraft.world.level.ChunkPos::toLong));

    /**
     * Position of the live ticket, or null when none is held. remove calls rely on it being kept
     * accurate.
     */
    public GlobalPos remoteViewPos = null;
    public UUID viewedRadarId = null;

    public void setRemoteView(net.minecraft.world.entity.player.Player player, UUID radarId, boolean isViewing) {
        if (player.level() instanceof net.minecraft.server.level.ServerLevel currentLevel) {
            int distance = currentLevel.getServer().getPlayerList().getViewDistance();

            // Releasing first means switching from one radar to another never leaves the old area
            // loaded.
            if (this.remoteViewPos != null) {
                net.minecraft.server.level.ServerLevel oldLevel = currentLevel.getServer()
                        .getLevel(this.remoteViewPos.dimension());
                if (oldLevel != null) {
                    net.minecraft.world.level.ChunkPos chunkPos = new net.minecraft.world.level.ChunkPos(
                            this.remoteViewPos.pos());
                    oldLevel.getChunkSource().removeRegionTicket(REMOTE_VIEW_TICKET, chunkPos, distance, chunkPos);
                }
            }
            if (isViewing && radarId != null) {
                this.viewedRadarId = radarId;
                // Radar data is always read from the overworld's manager, whatever dimension the
                // player is in.
                RadarManager manager = RadarManager.get(currentLevel.getServer().overworld());
                RadarManager.RadarData data = manager.getRadar(radarId);
                if (data != null) {
                    var groupMembers = com.zenlatec.simplelogistics.content.group.GroupManager
                            .get(currentLevel.getServer()).getGroupMembers(player.getUUID());
                    // A radar outside the player's group is treated as missing, so no ticket is
                    // added.
                    if (!groupMembers.contains(data.owner)) {
                        data = null;
                    }
                }
                // For a radar that is not on a contraption, if its block is no longer a
                // RadarBlockEntity the stale entry is deleted from the manager and viewing is
                // refused.
                if (data != null && !data.isContraption) {
                    net.minecraft.server.level.ServerLevel targetLevel = currentLevel.getServer()
                            .getLevel(data.pos.dimension());
                    if (targetLevel != null) {
                        if (!(targetLevel.getBlockEntity(data.pos.pos()) instanceof RadarBlockEntity)) {
                            manager.removeRadar(currentLevel.getServer(), radarId);
                            data = null;
                        }
                    }
                }
                if (data != null) {
                    // centerPos takes priority when set; otherwise the radar's own block position
                    // is used.
                    this.remoteViewPos = data.centerPos != null ? data.centerPos : data.pos;
                    if (this.remoteViewPos != null) {
                        net.minecraft.server.level.ServerLevel newLevel = currentLevel.getServer()
                                .getLevel(this.remoteViewPos.dimension());
                        if (newLevel != null) {
                            net.minecraft.world.level.ChunkPos chunkPos = new net.minecraft.world.level.ChunkPos(
                                    this.remoteViewPos.pos());
                            newLevel.getChunkSource().addRegionTicket(REMOTE_VIEW_TICKET, chunkPos, distance,
                                    chunkPos);
                        }
                    }
                } else {
                    this.viewedRadarId = null;
                    this.remoteViewPos = null;
                }
            } else {
                this.viewedRadarId = null;
                this.remoteViewPos = null;
            }

            // Recomputes which chunks the player tracks, so chunks under the new ticket are sent
            // and dropped ones are released.
            if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                currentLevel.getChunkSource().move(serverPlayer);
            }
        }
    }

    /**
     * Releases the ticket at oldPos and adds one at newPos. If newPos is null the old ticket is
     * still released, but remoteViewPos keeps its previous value.
     */
    public void moveRemoteViewTicket(net.minecraft.world.entity.player.Player player, GlobalPos oldPos,
            GlobalPos newPos) {
        if (player.level() instanceof net.minecraft.server.level.ServerLevel currentLevel) {
            int distance = currentLevel.getServer().getPlayerList().getViewDistance();

            if (oldPos != null) {
                net.minecraft.server.level.ServerLevel oldLevel = currentLevel.getServer().getLevel(oldPos.dimension());
                if (oldLevel != null) {
                    net.minecraft.world.level.ChunkPos oldChunk = new net.minecraft.world.level.ChunkPos(
                            oldPos.pos());
                    oldLevel.getChunkSource().removeRegionTicket(REMOTE_VIEW_TICKET, oldChunk, distance, oldChunk);
                }
            }
            if (newPos != null) {
                net.minecraft.server.level.ServerLevel newLevel = currentLevel.getServer().getLevel(newPos.dimension());
                if (newLevel != null) {
                    net.minecraft.world.level.ChunkPos newChunk = new net.minecraft.world.level.ChunkPos(
                            newPos.pos());
                    newLevel.getChunkSource().addRegionTicket(REMOTE_VIEW_TICKET, newChunk, distance, newChunk);
                }
                this.remoteViewPos = newPos;
            }

            // The refresh only happens while a radar is being viewed.
            if (this.viewedRadarId != null && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                currentLevel.getChunkSource().move(serverPlayer);
            }
        }
    }

    private final RadarMonitorBlockEntity blockEntity;

    public RadarMonitorMenu(int containerId, RadarMonitorBlockEntity blockEntity) {
        super(ModMenuTypes.RADAR_MONITOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
    }

    /**
     * Client-side constructor: it reads the block position sent by the opener and casts whatever
     * block entity sits there.
     */
    public RadarMonitorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, (RadarMonitorBlockEntity) playerInventory.player.level()
                .getBlockEntity(extraData.readBlockPos()));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the block at this position is still a radar monitor and
        // the player remains within reach.
        return stillValid(ContainerLevelAccess.create(player.level(), blockEntity.getBlockPos()), player,
                ModBlocks.RADAR_MONITOR.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closing the screen by any route drops the remote-view ticket and clears the viewed
        // radar.
        setRemoteView(player, null, false);
    }

    @Override
    public BlockPos getBlockPos() {
        return this.blockEntity.getBlockPos();
    }
}
