/*
 * Builds and caches one 16×16 map texture per chunk for a client-side radar map. getChunkTexture
 * returns a registered texture name once one exists. Until then it queues a job on a shared
 * two-thread pool that colours the chunk from loaded level data. Each job builds its image
 * off-thread and hands texture registration, cache writes and the surface-ore scan to the client
 * thread through Minecraft.execute. processRemoteChunk colours a chunk from supplied topography
 * data instead, and refreshes an existing texture in place when there is one. clear releases all
 * textures, cancels queued jobs and advances generation so that jobs already running throw their
 * image away.
 */
package com.zenlatec.simplelogistics.content.radar.radarmap.client;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MapProcessor {
    /**
     * Static, so every MapProcessor shares these two worker threads and jobs from different maps
     * wait in one queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Keeps the texture objects so they can be closed by clear or overwritten in place by
     * processRemoteChunk; resourceCache keeps the names handed back to callers, under the same
     * keys.
     */
    private final Map<ChunkPos, DynamicTexture> textureCache = new ConcurrentHashMap<>();
    private final Map<ChunkPos, ResourceLocation> resourceCache = new ConcurrentHashMap<>();
    /**
     * Marks chunks whose job is queued or running so getChunkTexture submits at most one per
     * chunk; the mark is dropped when the job finishes, finds the chunk unloaded, throws, or when
     * clear runs.
     */
    private final Map<ChunkPos, Future<?>> processingChunks = new ConcurrentHashMap<>();

    /**
     * Embedded in every texture name, so two processors never register the same name for the same
     * chunk; it must therefore be valid in a resource path.
     */
    private final String mapId;

    /**
     * Advanced by clear, so results of jobs started earlier are dropped.
     */
    private volatile int generation;

    public MapProcessor(String mapId) {
        this.mapId = mapId;
    }

    /**
     * The monitor screen tells which radar a processor draws by this.
     */
    @Override
    public String toString() {
        return mapId;
    }

    /**
     * Returns null until the chunk's texture exists, so a caller has to ask again on later frames.
     * A job is started only when the client is in the radar's dimension and the chunk is loaded;
     * radarY is passed through to the colouring.
     */
    public ResourceLocation getChunkTexture(ClientLevel level, ResourceKey<Level> radarDimension, ChunkPos chunkPos, int radarY) {
        // A cached chunk is returned as is and is not recoloured here until clear empties the
        // cache.
        if (resourceCache.containsKey(chunkPos)) return resourceCache.get(chunkPos);
        if (level.dimension() == radarDimension && level.getChunkSource().hasChunk(chunkPos.x, chunkPos.z)) {
            if (!processingChunks.containsKey(chunkPos)) {
                processingChunks.put(chunkPos, EXECUTOR.submit(() -> {
                    try {
                        processChunkAsynchronously(level, chunkPos, radarY);
                    } catch (RuntimeException e) {
                        // Removing the mark lets a later call retry the chunk; rethrowing leaves
                        // the failure in the Future, which submit captures rather than logging.
                        processingChunks.remove(chunkPos);
                        throw e;
                    }
                }));
            }
        }
        return null;
    }

    /**
     * Same image building as the local path, but from topoData, with no vein scan and no entry in
     * processingChunks.
     */
    public void processRemoteChunk(ChunkPos chunkPos, long[] topoData) {
        EXECUTOR.submit(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // The level is read on the worker thread; if the player has left the world the job
            // does nothing.
            if (level == null) return;
            MapColor.BiomeColorProvider biomeColorProvider = MapColor.getDefaultBiomeColorProvider(level, level);
            int[] pixels = MapColor.generateColorsFromTopography(level, chunkPos, topoData, biomeColorProvider);
            NativeImage image = new NativeImage(NativeImage.Format.RGBA, 16, 16, true);
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    // pixels is row-major: x=3, z=2 is index 35. NativeImage keeps pixels in ABGR
                    // byte order, which is why each colour goes through toABGR first.
                    image.setPixelRGBA(x, z, MapColor.toABGR(pixels[x + z * 16]));
                }
            }
            // Texture creation, upload and registration are GPU work and must run on the client
            // thread.
            Minecraft.getInstance().execute(() -> {
                DynamicTexture existingTexture = textureCache.get(chunkPos);
                if (existingTexture != null) {
                    NativeImage existingImage = existingTexture.getPixels();
                    if (existingImage != null) {
                        // Reuses the registered texture by copying the new pixels over its image
                        // and re-uploading; the new image is then closed because its data has been
                        // copied.
                        existingImage.copyFrom(image);
                        existingTexture.upload();
                    }
                    image.close();
                } else {
                    DynamicTexture dynamicTexture = new DynamicTexture(image);
                    ResourceLocation location = ResourceLocation.fromNamespaceAndPath("simplelogistics", "map_chunk_" + mapId + "_" + chunkPos.x + "_" + chunkPos.z);
                    Minecraft.getInstance().getTextureManager().register(location, dynamicTexture);
                    textureCache.put(chunkPos, dynamicTexture);
                    resourceCache.put(chunkPos, location);
                }
            });
        });
    }

    private void processChunkAsynchronously(ClientLevel level, ChunkPos chunkPos, int radarY) {
        // Captured before any work so the client-thread step can tell whether clear ran in the
        // meantime.
        int startGeneration = generation;
        // Rechecked because the chunk may have unloaded between submit and the job actually
        // starting.
        if (!level.getChunkSource().hasChunk(chunkPos.x, chunkPos.z)) {
            processingChunks.remove(chunkPos);
            return;
        }
        int minY = level.getMinBuildHeight();
        MapColor.BiomeColorProvider clientBiomeProvider = MapColor.getDefaultBiomeColorProvider(level, level);
        MapColor.SurfaceHeightProvider clientHeightProvider = MapColor.getDefaultHeightProvider(level);
        boolean isNether = level.dimension() == Level.NETHER;
        int[] pixels = MapColor.generateChunkColors(level, chunkPos, minY, clientHeightProvider, clientBiomeProvider, isNether, radarY);
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, 16, 16, true);
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                image.setPixelRGBA(x, z, MapColor.toABGR(pixels[x + z * 16]));
            }
        }
        Minecraft.getInstance().execute(() -> {
            // A clear since this job started means the caches were wiped, so the image is freed
            // instead of registered; clear already removed the processingChunks entry.
            if (startGeneration != generation) {
                image.close();
                return;
            }
            List<AbstractRadarScreen.VeinDataRecord> discoveredVeins = new ArrayList<>();
            // Passing false means an unloaded chunk is not loaded here; a null chunk gives no
            // veins but still gets its texture.
            LevelChunk chunk = level.getChunkSource().getChunk(chunkPos.x, chunkPos.z, false);
            if (chunk != null) {
                Map<String, Integer> amounts = new HashMap<>();
                Map<String, List<BlockPos>> positions = new HashMap<>();
                // Groups surface-ore block entities by ore id, summing amounts and collecting
                // positions: two of one type holding 100 and 50 become a single record with 150
                // and both positions.
                for (BlockPos bePos : chunk.getBlockEntitiesPos()) {
                    BlockEntity be = chunk.getBlockEntity(bePos);
                    if (be instanceof SurfaceOreBlockEntity surfaceBe) {
                        BlockState state = surfaceBe.getBlockState();
                        if (state.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
                            String type = ((SurfaceOreType) state.getValue(SurfaceOreBlock.ORE_TYPE)).getId();
                            int amount = surfaceBe.getOreAmount();
                            amounts.merge(type, amount, Integer::sum);
                            positions.computeIfAbsent(type, k -> new ArrayList<>()).add(bePos);
                        }
                    }
                }
                for (String type : amounts.keySet()) {
                    discoveredVeins.add(new AbstractRadarScreen.VeinDataRecord(type, amounts.get(type), positions.get(type)));
                }
            }
            DynamicTexture dynamicTexture = new DynamicTexture(image);
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("simplelogistics", "map_chunk_" + mapId + "_" + chunkPos.x + "_" + chunkPos.z);
            Minecraft.getInstance().getTextureManager().register(location, dynamicTexture);
            textureCache.put(chunkPos, dynamicTexture);
            resourceCache.put(chunkPos, location);
            // Removed only after both caches are filled, so a concurrent getChunkTexture sees
            // either the mark or the cached name.
            processingChunks.remove(chunkPos);
            Screen currentScreen = Minecraft.getInstance().screen;
            // Vein data reaches a radar screen only if one is open right now; otherwise it is not
            // kept.
            if (currentScreen instanceof AbstractRadarScreen<?> radarScreen) {
                radarScreen.receiveVeinDataForChunk(chunkPos, discoveredVeins);
            }
        });
    }

    public void clear() {
        // Texture release is deferred to the client thread, while the cancellations and generation
        // bump below happen immediately on the calling thread.
        Minecraft.getInstance().execute(() -> {
            for (ResourceLocation loc : resourceCache.values()) Minecraft.getInstance().getTextureManager().release(loc);
            for (DynamicTexture tex : textureCache.values()) tex.close();
            textureCache.clear();
            resourceCache.clear();
        });
        // cancel(true) interrupts running jobs as well as dropping queued ones.
        for (Future<?> future : processingChunks.values()) future.cancel(true);
        generation++;
        processingChunks.clear();
    }
}
