/*
 * Binds the golden pipe block entity type and reports a transfer rate of 16, double iron's 8 and a
 * quarter of diamond's 64.
 */
package com.zenlatec.simplelogistics.content.pipes.blockentity;

import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class GoldenPipeBlockEntity extends PipeBlockEntity {
    public GoldenPipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.GOLDEN_PIPE_BE.get(), pos, blockState);
    }
    @Override
    public int getTransferRate() {
        return 16; // Faster than iron
    }
}
