// Stand-in for Minecraft's ServerLevel, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    // One server tick of this level, called by the host: game time advances by one, then the block entities tick.
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    // The server's players that are in this level.
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    // A player of this level, or another entity of it, with that id.
    public Entity getEntity(UUID id) {
        Player player = getPlayerByUUID(id);
        if (player != null) return player;
        double inf = Double.POSITIVE_INFINITY;
        List<Entity> found = getEntities(null, new AABB(-inf, -inf, -inf, inf, inf, inf), e -> e.getUUID().equals(id));
        return found.isEmpty() ? null : found.getFirst();
    }

    // Every chunk of the stand-in level ticks its entities.
    public boolean isPositionEntityTicking(BlockPos pos) {
        return isLoaded(pos);
    }

    // Particles are not drawn; no player is sent any.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        return 0;
    }
}
