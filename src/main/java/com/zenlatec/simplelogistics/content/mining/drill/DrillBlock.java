/*
 * Concrete drill block: all placement, ticking and menu behaviour comes from AbstractDrillBlock,
 * and this class only supplies the block entity type.
 */
package com.zenlatec.simplelogistics.content.mining.drill;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Mines the surface ore around it; needs a sturdy block below.
 */
public class DrillBlock extends AbstractDrillBlock {
    public DrillBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new DrillBlockEntity is created for each placed block, with the position and state
        // passed through unchanged.
        return new DrillBlockEntity(pos, state);
    }
}
