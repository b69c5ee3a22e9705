package com.zenlatec.simplelogistics.content.mining.excavator;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Produces the configured drop of the block below it, while that block is part of a large enough
 * deposit.
 */
public class ExcavatorBlock extends AbstractDrillBlock {
    public ExcavatorBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExcavatorBlockEntity(pos, state);
    }
}
