// Stand-in for Minecraft's ClientLevel, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    // The host copies the server's game time each client tick.
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
