// Stand-in for Jade's BlockAccessor, written from the mod's own calls; not the real code.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    @Nullable
    BlockEntity getBlockEntity();

    BlockState getBlockState();

    BlockPos getPosition();

    // The face that was hit.
    Direction getSide();
}
