// Stand-in for Minecraft's Heightmap, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
