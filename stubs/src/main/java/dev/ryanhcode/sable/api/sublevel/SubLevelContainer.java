// Stand-in for Sable's SubLevelContainer, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.BitSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2i;
import org.joml.Vector3dc;

// A level's grid of plots: SIDE by SIDE plots of 2^LOG_PLOT_SIZE chunks each, from the plot ORIGIN_X, ORIGIN_Z on
// (12,800,000 blocks out on x and z, away from where anything is built); each plot holds at most one sub-level.
public class SubLevelContainer {
    private static final int LOG_PLOT_SIZE = 3;
    private static final int SIDE = 64;
    private static final int ORIGIN_X = 100_000;
    private static final int ORIGIN_Z = 100_000;
    private static final Map<ServerLevel, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final SubLevel[] subLevels = new SubLevel[SIDE * SIDE];
    private final LevelPlot[] plots = new LevelPlot[SIDE * SIDE];
    private final BitSet occupancy = new BitSet(SIDE * SIDE);

    private SubLevelContainer() {
    }

    // Each level has its container while Sable is loaded; without Sable there is none.
    @Nullable
    public static SubLevelContainer getContainer(ServerLevel level) {
        if (!ModList.get().isLoaded("sable")) return null;
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    // The plot the chunk lies in, null outside the grid; a plot is made the first time it is asked for.
    @Nullable
    public LevelPlot getPlot(ChunkPos chunk) {
        if (!inBounds(chunk.x, chunk.z)) return null;
        int index = index(chunk);
        if (plots[index] == null) {
            plots[index] = new LevelPlot() {
                @Override
                public SubLevel getSubLevel() {
                    return subLevels[index];
                }
            };
        }
        return plots[index];
    }

    public boolean inBounds(int chunkX, int chunkZ) {
        int plotX = (chunkX >> LOG_PLOT_SIZE) - ORIGIN_X, plotZ = (chunkZ >> LOG_PLOT_SIZE) - ORIGIN_Z;
        return plotX >= 0 && plotX < SIDE && plotZ >= 0 && plotZ < SIDE;
    }

    // Plots are 2^logPlotSize chunks wide.
    public int getLogPlotSize() {
        return LOG_PLOT_SIZE;
    }

    // The plot coordinates of the grid's corner (x, and z as y).
    public Vector2i getOrigin() {
        return new Vector2i(ORIGIN_X, ORIGIN_Z);
    }

    // The index of a plot counted from the grid's corner.
    public int getIndex(int plotX, int plotZ) {
        return plotX + plotZ * SIDE;
    }

    // Which plot indices hold a sub-level.
    public BitSet getOccupancy() {
        return occupancy;
    }

    @Nullable
    public SubLevel getSubLevel(int plotX, int plotZ) {
        return subLevels[getIndex(plotX, plotZ)];
    }

    // For tests: makes a new sub-level over the plot holding pos, placed in the world by moving that plot by
    // translation.
    public SubLevel addSubLevel(BlockPos pos, Vector3dc translation) {
        int index = plotIndex(pos);
        int size = 16 << LOG_PLOT_SIZE;
        int minX = Math.floorDiv(pos.getX(), size) * size, minZ = Math.floorDiv(pos.getZ(), size) * size;
        subLevels[index] = new SubLevel(minX, minZ, minX + size, minZ + size, translation);
        occupancy.set(index);
        return subLevels[index];
    }

    // For tests: the sub-level over the plot holding pos goes away; the plot's blocks stay where they are.
    public void removeSubLevel(BlockPos pos) {
        int index = plotIndex(pos);
        subLevels[index] = null;
        occupancy.clear(index);
    }

    private int plotIndex(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        if (!inBounds(chunk.x, chunk.z)) throw new IllegalArgumentException(pos + " is outside the plot grid");
        return index(chunk);
    }

    // The index of the plot holding a chunk of the grid.
    private int index(ChunkPos chunk) {
        return getIndex((chunk.x >> LOG_PLOT_SIZE) - ORIGIN_X, (chunk.z >> LOG_PLOT_SIZE) - ORIGIN_Z);
    }
}
