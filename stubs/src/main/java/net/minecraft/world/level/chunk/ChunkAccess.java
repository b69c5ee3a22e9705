// Stand-in for Minecraft's ChunkAccess, written from the mod's own calls; not the real code.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
