// Stand-in for Sable's SableCompanion, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

// Answers as a world without sub-levels does: positions stay, nothing contains them.
public interface SableCompanion {
    SableCompanion INSTANCE = new SableCompanion() {
        @Override
        public void projectOutOfSubLevel(Level level, Vector3d pos) {
        }

        @Override
        public SubLevelAccess getContaining(Level level, double x, double z) {
            return null;
        }

        @Override
        public SubLevelAccess getContaining(Level level, BlockPos pos) {
            return null;
        }

        @Override
        public boolean isInPlotGrid(Level level, BlockPos pos) {
            return false;
        }
    };

    // Moves pos, in place, from a sub-level's plot to where it is in the world.
    void projectOutOfSubLevel(Level level, Vector3d pos);

    @Nullable
    SubLevelAccess getContaining(Level level, double x, double z);

    @Nullable
    SubLevelAccess getContaining(Level level, BlockPos pos);

    boolean isInPlotGrid(Level level, BlockPos pos);
}
