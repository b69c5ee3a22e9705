// Stand-in for Create's BlazeBurnerBlock, written for the host (which registers it when Create is named); not the real code.
package com.simibubi.create.content.processing.burner;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlazeBurnerBlock extends Block implements EntityBlock {
    // Create's "blaze_heater" block entity type.
    public static BlockEntityType<BlazeBurnerBlockEntity> TYPE;

    public BlazeBurnerBlock(Properties properties) {
        super(properties);
    }

    public static BlazeBurnerBlockEntity newBurner(BlockPos pos, BlockState state) {
        return new BlazeBurnerBlockEntity(TYPE, pos, state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return newBurner(pos, state);
    }
}
