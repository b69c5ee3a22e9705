// Stand-in for Minecraft's Fluids, written from the mod's own calls; not the real code.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    public static final Fluid WATER = new Fluid("water", 5);
    public static final Fluid LAVA = new Fluid("lava", 30);
}
