// Stand-in for Create's ArmInteractionPoint, written from the mod's own calls; not the real code.
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// One block a mechanical arm works with; the stand-in keeps nothing of it, as nothing reads it.
public class ArmInteractionPoint {
    public ArmInteractionPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
    }
}
