/*
 * Binds the iron pipe block entity type and reports a transfer rate of 8, double copper's 4 and
 * half of golden's 16.
 */
package com.zenlatec.simplelogistics.content.pipes.blockentity;

import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class IronPipeBlockEntity extends PipeBlockEntity {
    public IronPipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.IRON_PIPE_BE.get(), pos, blockState);
    }
    @Override
    public int getTransferRate() {
        return 8; // Faster than copper
    }
}
