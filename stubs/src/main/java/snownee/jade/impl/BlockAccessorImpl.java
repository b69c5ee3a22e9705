// Stand-in for Jade's block accessor, written from the mod's own calls; not the real code.
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import snownee.jade.api.BlockAccessor;

// The looked-at block, from a hit; serverData is what the data providers wrote.
public class BlockAccessorImpl implements BlockAccessor {
    private final BlockState blockState;
    private final BlockEntity blockEntity;
    private final BlockHitResult hit;
    private final CompoundTag serverData;
    private final boolean showDetails;

    /**
     * Jade builds its accessor through a builder and also gives it the level and player; this stub
     * takes just these five values, with no level or player.
     */
    public BlockAccessorImpl(BlockState blockState, BlockEntity blockEntity, BlockHitResult hit, CompoundTag serverData, boolean showDetails) {
        this.blockState = blockState;
        this.blockEntity = blockEntity;
        this.hit = hit;
        this.serverData = serverData;
        this.showDetails = showDetails;
    }

    @Override
    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public BlockHitResult getHitResult() {
        return hit;
    }

    @Override
    public BlockPos getPosition() {
        return hit.getBlockPos();
    }

    @Override
    public Direction getSide() {
        return hit.getDirection();
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }

    @Override
    public boolean showDetails() {
        return showDetails;
    }
}
