/*
 * Connects the radar's block entity to the game. The block supplies its codec and creates a
 * RadarBlockEntity. Each tick goes to the entity's static client or server tick, depending on the
 * side. When the block is replaced by a different block, the server also unregisters the radar
 * from RadarManager. Ownership behaviour comes from OwnedBlock.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.content.group.OwnedBlock;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Chunk-loading radar. The antenna is drawn by the block entity renderer.
 */
public class RadarBlock extends OwnedBlock {
    /**
     * simpleCodec builds the codec from the Properties constructor alone.
     */
    public static final MapCodec<RadarBlock> CODEC = simpleCodec(RadarBlock::new);
    @Override
    protected MapCodec<? extends OwnedBlock> codec() {
        return CODEC;
    }

    public RadarBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is chosen once per level side, and each lambda checks the entity's type, so
        // any other block entity at the position is skipped rather than cast.
        if (level.isClientSide) {
            return (lvl, pos, st, be) -> { if (be instanceof RadarBlockEntity radar) RadarBlockEntity.clientTick(lvl, pos, st, radar); };
        }
        return (lvl, pos, st, be) -> { if (be instanceof RadarBlockEntity radar) RadarBlockEntity.serverTick(lvl, pos, st, radar); };
    }

    /**
     * A broken radar leaves the manager, which also drops its chunk tickets. This runs before
     * super removes the block entity, whose id is needed here.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block counts as removal; a state change on the same block
        // keeps the radar registered and does not call super.
        if (!state.is(newState.getBlock())) {
            // RadarManager is reached only through a ServerLevel, so on the client this step is
            // skipped and only super runs.
            if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof RadarBlockEntity radar) {
                RadarManager.get(serverLevel).removeRadar(serverLevel.getServer(), radar.getRadarId());
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }
}
