/*
 * Binds the copper pipe block entity type and reports a transfer rate of 4, the lowest of the
 * overriding tiers: iron 8, golden 16, diamond 64.
 */
package com.zenlatec.simplelogistics.content.pipes.blockentity;

import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CopperPipeBlockEntity extends PipeBlockEntity {
    public CopperPipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.COPPER_PIPE_BE.get(), pos, blockState);
    }

    @Override
    public int getTransferRate() {
        return 4;
    }
}
