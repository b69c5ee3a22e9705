// Stand-in for Minecraft's Heightmap, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    // Both count every block that is not air.
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE
    }
}
