// Stand-in for Minecraft's Fluid, written from the mod's own calls; not the real code.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class Fluid {
    final String name;
    private final int tickDelay;
    private final FluidState source;

    Fluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.source = new FluidState(this);
    }

    public FluidState defaultFluidState() { return source; }
    public FluidState getSource(boolean falling) { return source; }
    public int getTickDelay(LevelReader level) { return tickDelay; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
