// Stand-in for Create's TransformableBlock, written from the mod's own calls; not the real code.
package com.simibubi.create.api.contraption.transformable;

import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.world.level.block.state.BlockState;

public interface TransformableBlock {
    BlockState transform(BlockState state, StructureTransform transform);
}
