/*
 * Settings menu for a radar, built three ways: on the client from the opening packet, on the
 * server for a contraption radar with no block entity, and on the server around a live block
 * entity. Its three data slots (enabled, radius, suspended) use the same indices as the block
 * entity's ContainerData and sync through addDataSlots. stillValid always accepts contraption
 * menus and checks the block entity otherwise.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.content.group.IOwnedMenu;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RadarMenu extends AbstractContainerMenu implements IOwnedMenu {
    private final RadarBlockEntity blockEntity;
    private final ContainerData data;

    public final boolean isContraption;
    public final int contraptionEntityId;
    public final BlockPos localPos;
    public final UUID radarId;
    public String radarName;

    public RadarMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        super(ModMenuTypes.RADAR_MENU.get(), containerId);

        // A payload longer than a bare block position carries the full radar state
        if (extraData.readableBytes() > 8) {
            this.isContraption = extraData.readBoolean();
            this.contraptionEntityId = extraData.readInt();
            this.localPos = extraData.readBlockPos();
            this.radarId = extraData.readUUID();

            boolean enabled = extraData.readBoolean();
            boolean suspended = extraData.readBoolean();
            int radius = extraData.readInt();
            this.radarName = extraData.readUtf();

            this.data = new SimpleContainerData(3);
            this.data.set(0, enabled ? 1 : 0);
            this.data.set(1, radius);
            this.data.set(2, suspended ? 1 : 0);

            // A detached block entity with no level, so its setters only store the fields and
            // never reach a manager.
            this.blockEntity = new RadarBlockEntity(localPos, ModBlocks.RADAR.get().defaultBlockState());
            this.blockEntity.setEnabled(enabled);
            this.blockEntity.setSuspended(suspended);
            this.blockEntity.setRadius(radius);
            this.blockEntity.setRadarName(radarName);
        } else {
            this.isContraption = false;
            this.contraptionEntityId = -1;
            this.localPos = extraData.readBlockPos();
            // Null when no block entity is there; the id and name then fall back to null and "".
            this.blockEntity = (RadarBlockEntity) inv.player.level().getBlockEntity(this.localPos);
            this.radarId = (blockEntity != null) ? blockEntity.getRadarId() : null;
            this.radarName = (blockEntity != null) ? blockEntity.getRadarName() : "";
            // The slots start at zero and are filled by the server's data sync.
            this.data = new SimpleContainerData(3);
        }
        this.addDataSlots(this.data);
    }

    /**
     * No block entity exists here; callers pass the settings directly.
     */
    public RadarMenu(int containerId, int contraptionEntityId, BlockPos localPos, UUID radarId, boolean enabled, boolean suspended, int radius, String name) {
        super(ModMenuTypes.RADAR_MENU.get(), containerId);
        this.isContraption = true;
        this.contraptionEntityId = contraptionEntityId;
        this.localPos = localPos;
        this.radarId = radarId;
        this.radarName = name;
        this.blockEntity = null;
        this.data = new SimpleContainerData(3);
        this.data.set(0, enabled ? 1 : 0);
        this.data.set(1, radius);
        this.data.set(2, suspended ? 1 : 0);
        this.addDataSlots(this.data);
    }

    public RadarMenu(int containerId, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.RADAR_MENU.get(), containerId);
        // Throws if the data has fewer than three slots.
        checkContainerDataCount(data, 3);
        this.blockEntity = (RadarBlockEntity) entity;
        this.data = data;
        this.isContraption = false;
        this.contraptionEntityId = -1;
        this.localPos = entity.getBlockPos();
        this.radarId = blockEntity.getRadarId();
        this.radarName = blockEntity.getRadarName();
        this.addDataSlots(data);
    }

    public boolean isEnabled() { return data.get(0) != 0; }

    public int getRadius() { return data.get(1); }

    public boolean isSuspended() { return data.get(2) != 0; }

    /**
     * Changes only this menu's slot, not the block entity or the manager.
     */
    public void setEnabledLocal(boolean enabled) { data.set(0, enabled ? 1 : 0); }

    public void setRadiusLocal(int radius) { data.set(1, radius); }

    public RadarBlockEntity getBlockEntity() { return blockEntity; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // Contraption menus skip the distance and block checks entirely.
        if (isContraption) return true;
        if (blockEntity == null) return false;
        // Valid only while the player stays within reach and the position still holds a radar
        // block.
        return stillValid(ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()), player, ModBlocks.RADAR.get());
    }

    @Override
    public BlockPos getBlockPos() {
        // For contraption radars this is the position read from the packet, not a world position.
        return this.localPos;
    }
}
