/*
 * Binds the diamond pipe block entity type and reports a transfer rate of 64, four times the
 * golden pipe's and sixteen times copper's.
 */
package com.zenlatec.simplelogistics.content.pipes.blockentity;

import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DiamondPipeBlockEntity extends PipeBlockEntity {
    public DiamondPipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DIAMOND_PIPE_BE.get(), pos, blockState);
    }
    @Override
    public int getTransferRate() {
        return 64; // Fast
    }
}
