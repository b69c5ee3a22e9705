// Stand-in for Minecraft's ServerLevel, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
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
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data"), server.registryAccess());
    }

    // One server tick of this level, called by the host: game time advances by one, then the block entities and the
    // entities tick, then which players see which entities is updated.
    public void tick() {
        gameTime++;
        tickBlockEntities();
        tickEntities();
        chunkSource.chunkMap.tick();
    }

    // Runs the block event here; one the block takes also reaches the client's level, as the server sends it to players.
    @Override
    public void blockEvent(BlockPos pos, net.minecraft.world.level.block.Block block, int id, int param) {
        if (getBlockState(pos).is(block) && getBlockState(pos).triggerEvent(this, pos, id, param)) {
            net.neoforged.fml.loading.host.ClientHost.blockEvent(this, pos, block, id, param);
        }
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

    private boolean decorating;

    private Path chunkFile(ChunkPos pos) {
        return getServer().getWorldPath(LevelResource.ROOT).resolve("chunks").resolve(pos.x + "." + pos.z + ".dat");
    }

    // Saves each chunk's blocks and block entities, as the server does when it stops; a saved chunk is read back
    // instead of generated.
    public void saveChunks() throws IOException {
        for (LevelChunk chunk : loadedChunks()) {
            ListTag blocks = new ListTag();
            for (Map.Entry<BlockPos, BlockState> entry : chunk.getBlockStates().entrySet()) {
                CompoundTag block = NbtUtils.writeBlockState(entry.getValue());
                block.putLong("Pos", entry.getKey().asLong());
                blocks.add(block);
            }
            ListTag blockEntities = new ListTag();
            for (BlockEntity be : chunk.getBlockEntities().values()) blockEntities.add(be.saveWithFullMetadata(registryAccess()));
            CompoundTag tag = new CompoundTag();
            tag.put("Blocks", blocks);
            tag.put("BlockEntities", blockEntities);
            Files.createDirectories(chunkFile(chunk.getPos()).getParent());
            NbtIo.writeCompressed(tag, chunkFile(chunk.getPos()));
        }
    }

    // The saved chunks are read back when the server starts.
    public void loadSavedChunks() throws IOException {
        Path dir = chunkFile(new ChunkPos(0, 0)).getParent();
        if (!Files.isDirectory(dir)) return;
        try (var files = Files.list(dir)) {
            for (Path file : files.toList()) {
                String[] xz = file.getFileName().toString().split("\\.");
                getChunk(Integer.parseInt(xz[0]), Integer.parseInt(xz[1]));
            }
        }
    }

    private boolean loadChunk(LevelChunk chunk) {
        Path file = chunkFile(chunk.getPos());
        if (!Files.exists(file)) return false;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            for (Tag block : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) block;
                chunk.setBlockState(BlockPos.of(entry.getLong("Pos")), NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), entry));
            }
            for (Tag saved : tag.getList("BlockEntities", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) saved;
                BlockPos pos = new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
                BlockState state = chunk.getBlockState(pos);
                BlockEntity be = state.getBlock() instanceof EntityBlock block ? block.newBlockEntity(pos, state) : null;
                if (be == null) continue;
                be.loadWithComponents(entry, registryAccess());
                setBlockEntity(be);
            }
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // World generation of the overworld, as a superflat world: stone from the bottom of the world (y=-64) up to y=-4,
    // dirt, grass on top at y=-1. Then the features that the loaded biome modifiers add to the overworld's biome run on
    // the chunk, step by step, each through its placed feature's placement, with a random source seeded from the chunk's
    // position (the chunks they make on the way get ground only).
    @Override
    protected void generate(LevelChunk chunk) {
        if (dimension() != Level.OVERWORLD || loadChunk(chunk)) return;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                for (int y = getMinBuildHeight(); y <= -1; y++) {
                    chunk.setBlockState(pos.set(x, y, z), (y < -3 ? Blocks.STONE : y < -1 ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState());
                }
            }
        }
        Registry<BiomeModifier> modifiers = registryAccess().<BiomeModifier>registry(NeoForgeRegistries.Keys.BIOME_MODIFIERS).orElse(null);
        if (decorating || modifiers == null) return;
        decorating = true;
        try {
            RandomSource random = RandomSource.create(chunk.getPos().toLong() * 0x9E3779B97F4A7C15L);
            BlockPos origin = new BlockPos(chunk.getPos().getMinBlockX(), getMinBuildHeight(), chunk.getPos().getMinBlockZ());
            for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
                for (BiomeModifier modifier : modifiers) {
                    if (!(modifier instanceof BiomeModifiers.AddFeaturesBiomeModifier add) || add.step() != step || !holdsOverworldBiome(add.biomes())) continue;
                    for (Holder<?> placed : add.features()) ((PlacedFeature) placed.value()).place(this, random, origin);
                }
            }
        } finally {
            decorating = false;
        }
    }

    // The stand-in overworld has one biome, which is in the tag minecraft:is_overworld and no other; a modifier adds its
    // features to it when its biomes are that tag (the nether's modifiers are read and not applied: there is no nether).
    private static boolean holdsOverworldBiome(HolderSet<Biome> biomes) {
        return biomes instanceof HolderSet.Named<Biome> named && named.key().equals(BiomeTags.IS_OVERWORLD);
    }

    // Particles are not drawn; no player is sent any.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        return 0;
    }
}
