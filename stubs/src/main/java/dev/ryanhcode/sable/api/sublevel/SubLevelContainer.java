// Stand-in for Sable's SubLevelContainer, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.BitSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2i;

// A level's grid of plots.
public abstract class SubLevelContainer {
    // No level has a plot grid in the stand-in, as in a world without Sable.
    @Nullable
    public static SubLevelContainer getContainer(ServerLevel level) {
        return null;
    }

    @Nullable
    public abstract LevelPlot getPlot(ChunkPos chunk);

    public abstract boolean inBounds(int chunkX, int chunkZ);

    // Plots are 2^logPlotSize chunks wide.
    public abstract int getLogPlotSize();

    // The plot coordinates of the grid's corner (x, and z as y).
    public abstract Vector2i getOrigin();

    public abstract int getIndex(int plotX, int plotZ);

    // Which plot indices hold a sub-level.
    public abstract BitSet getOccupancy();

    @Nullable
    public abstract SubLevel getSubLevel(int plotX, int plotZ);
}
