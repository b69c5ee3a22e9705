// Stand-in for Minecraft's LevelChunk, written from the mod's own calls; not the real code.
package net.minecraft.world.level.chunk;

public class LevelChunk extends net.minecraft.world.level.chunk.ChunkAccess {
}
