// Stand-in for Sable's LevelPlot, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;

import org.jetbrains.annotations.Nullable;

// The plot of chunks a sub-level's blocks are kept in.
public abstract class LevelPlot {
    @Nullable
    public abstract SubLevel getSubLevel();
}
