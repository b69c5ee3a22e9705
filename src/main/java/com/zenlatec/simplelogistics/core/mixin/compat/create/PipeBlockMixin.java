/*
 * Rewrites a pipe's six per-direction connection properties when a Create contraption mirrors or
 * rotates it, moving each side's value to the face it ends up on.
 */
package com.zenlatec.simplelogistics.core.mixin.compat.create;

import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Create Contraption 结构变换 Mixin。
 * <p>
 * 管道作为 Contraption 结构的一部分被移动或旋转时，
 * 将每个方向的 {@code PROPERTY_BY_DIRECTION} 连接属性按 StructureTransform（先镜像、后旋转）
 * 映射到变换后的方向上。
 */
@Mixin(PipeBlock.class)
public class PipeBlockMixin implements TransformableBlock {

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        BlockState result = state;
        for (Direction dir : Direction.values()) {
            Direction newDir = transform.rotateFacing(transform.mirrorFacing(dir));
            // Values are read from the original state but written into result, so a swap such as
            // north to south cannot overwrite a value before it is read.
            result = result.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(newDir),
                    state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir)));
        }
        return result;
    }
}
