// Stand-in for Minecraft's ClientLevel, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    // The recipes the server sent as the player joined.
    public RecipeManager recipeManager = new RecipeManager();

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    // The host copies the server's game time each client tick.
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
