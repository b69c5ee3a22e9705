/*
 * Binds the oak pipe block entity type. Since it has no override, its transfer rate is whatever
 * PipeBlockEntity itself returns.
 */
package com.zenlatec.simplelogistics.content.pipes.blockentity;

import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class OakPipeBlockEntity extends PipeBlockEntity {
    public OakPipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.OAK_PIPE_BE.get(), pos, blockState);
    }
}
