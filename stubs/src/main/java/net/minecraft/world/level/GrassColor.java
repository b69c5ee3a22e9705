// Stand-in for Minecraft's GrassColor, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public class GrassColor {
    // The colour used when no grass colour map is loaded, as in the stand-in (no textures).
    private static final int DEFAULT = 0xFFFF00FF;

    public static int get(double temperature, double downfall) { return DEFAULT; }
}
