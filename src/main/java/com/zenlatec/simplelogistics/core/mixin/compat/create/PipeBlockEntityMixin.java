/*
 * Makes the pipe block entity transformable by Create contraptions, so direction-keyed data inside
 * it follows a mirror or rotation of the moved structure.
 */
package com.zenlatec.simplelogistics.core.mixin.compat.create;

import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.simibubi.create.api.contraption.transformable.TransformableBlockEntity;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Create Contraption 结构变换 Mixin。
 * <p>
 * 管道作为 Contraption 结构的一部分被移动或旋转时，
 * 将管道方块实体中与方向相关的数据按 StructureTransform（先镜像、后旋转）同步更新。
 */
@Mixin(PipeBlockEntity.class)
public class PipeBlockEntityMixin implements TransformableBlockEntity {

    @Override
    public void transform(BlockEntity be, StructureTransform transform) {
        if (be instanceof PipeBlockEntity pipe) {
            // The function maps each old direction to its new one, mirroring before rotating,
            // which matches the order the block-state transform uses.
            pipe.applyDirectionalTransformation(dir ->
                    transform.rotateFacing(transform.mirrorFacing(dir))
            );
        }
    }
}
