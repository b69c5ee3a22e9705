/*
 * Gives Create mechanical arms an interaction point type for autocrafter blocks. canCreatePoint
 * accepts a position only when its block is an AutocrafterBlock, and createPoint then builds an
 * AutocrafterArmPoint for it.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlock;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AutocrafterArmPointType extends ArmInteractionPointType {
    @Override
    public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
        // The check uses the block class, so any AutocrafterBlock subclass also qualifies.
        return state.getBlock() instanceof AutocrafterBlock;
    }

    @Nullable
    @Override
    public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
        return new AutocrafterArmPoint(this, level, pos, state);
    }
}
