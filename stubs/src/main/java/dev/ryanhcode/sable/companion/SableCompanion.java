// Stand-in for Sable's SableCompanion, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

// Answers from the level's plot grid (server levels, with Sable loaded); elsewhere as a world without sub-levels
// does: positions stay, nothing contains them.
public interface SableCompanion {
    SableCompanion INSTANCE = new SableCompanion() {
        @Override
        public void projectOutOfSubLevel(Level level, Vector3d pos) {
            SubLevelAccess subLevel = getContaining(level, pos.x, pos.z);
            if (subLevel != null) {
                Pose3dc pose = subLevel.logicalPose();
                pos.sub(pose.rotationPoint()).mul(pose.scale());
                pose.orientation().transform(pos);
                pos.add(pose.position());
            }
        }

        @Override
        public SubLevelAccess getContaining(Level level, double x, double z) {
            return getContaining(level, new BlockPos(Mth.floor(x), 0, Mth.floor(z)));
        }

        @Override
        public SubLevelAccess getContaining(Level level, BlockPos pos) {
            SubLevelContainer container = container(level);
            LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(pos));
            return plot == null ? null : plot.getSubLevel();
        }

        @Override
        public boolean isInPlotGrid(Level level, BlockPos pos) {
            SubLevelContainer container = container(level);
            return container != null && container.inBounds(pos.getX() >> 4, pos.getZ() >> 4);
        }
    };

    // Moves pos, in place, from a sub-level's plot to where it is in the world: the pose turns and scales it about
    // the rotation point, then moves it to the pose's position.
    void projectOutOfSubLevel(Level level, Vector3d pos);

    // The sub-level whose plot holds the position, or null.
    @Nullable
    SubLevelAccess getContaining(Level level, double x, double z);

    @Nullable
    SubLevelAccess getContaining(Level level, BlockPos pos);

    // Whether the position lies in the level's grid of plots, held by a sub-level or not.
    boolean isInPlotGrid(Level level, BlockPos pos);

    // Client levels keep no plots in the stand-in.
    @Nullable
    private static SubLevelContainer container(Level level) {
        return level instanceof ServerLevel serverLevel ? SubLevelContainer.getContainer(serverLevel) : null;
    }
}
