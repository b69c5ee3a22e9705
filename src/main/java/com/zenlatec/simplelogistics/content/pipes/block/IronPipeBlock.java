package com.zenlatec.simplelogistics.content.pipes.block;

import com.zenlatec.simplelogistics.content.pipes.blockentity.IronPipeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Iron tier pipe. PipeRenderer checks for this class to tint the filter sleeve.
 */
public class IronPipeBlock extends PipeBlock {
    public IronPipeBlock(Properties properties) {
        super(properties);
    }

    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new IronPipeBlockEntity(pos, state); }
}
