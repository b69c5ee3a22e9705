package com.zenlatec.simplelogistics.content.compat.create;

import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A mechanical arm's interaction point on an autocrafter. The arm inserts and extracts through
 * the autocrafter's item handler capability, so no behaviour is overridden.
 */
public class AutocrafterArmPoint extends ArmInteractionPoint {
    public AutocrafterArmPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
        super(type, level, pos, state);
    }
}
