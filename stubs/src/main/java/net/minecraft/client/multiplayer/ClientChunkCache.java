// Stand-in for Minecraft's ClientChunkCache, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

// The level keeps every chunk, so each one counts as loaded.
public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return level.getChunk(x, z);
    }
}
