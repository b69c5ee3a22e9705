package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the radar monitor. It holds only the owner; the radars it lists live in
 * RadarManager, and its menu comes from RadarMonitorBlock.
 */
public class RadarMonitorBlockEntity extends OwnedBlockEntity {

    public RadarMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADAR_MONITOR_BE.get(), pos, state);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The owner goes to clients too, so client-side access checks see it.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
