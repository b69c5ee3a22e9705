// Stand-in for Minecraft's ChunkPos, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public class ChunkPos {
}
