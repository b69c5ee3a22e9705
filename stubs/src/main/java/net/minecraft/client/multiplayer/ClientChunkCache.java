// Stand-in for Minecraft's ClientChunkCache, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

// The client has the chunks the host copied from the server around the player; the others are not loaded.
public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return level.hasChunk(x, z);
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return load || hasChunk(x, z) ? level.getChunk(x, z) : null;
    }
}
