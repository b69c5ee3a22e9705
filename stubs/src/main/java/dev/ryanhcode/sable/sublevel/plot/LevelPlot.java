// Stand-in for Sable's LevelPlot, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.sublevel.plot;

public class LevelPlot {
}
