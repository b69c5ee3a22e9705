// Stand-in for Minecraft's ChunkStatus, written from the mod's own calls; not the real code.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
