// Stand-in for Minecraft's ChunkAccess, written from the mod's own calls; not the real code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() { return chunkPos; }

    // Chunks here are made whole at once.
    public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }

    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public abstract int getMinBuildHeight();
}
