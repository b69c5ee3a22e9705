/*
 * Answers a client's request for one chunk's map data. The server takes the topography from a
 * loaded chunk, from the disk cache, or by loading a chunk already generated in full, and replies
 * with a SyncMapChunkPayload that also carries the chunk's surface ore veins. Lookups go through
 * asynchronous chunk futures, but scanning and sending are queued and run from the server tick, at
 * most three per tick, so a burst of requests spreads over many ticks. Freshly scanned data is
 * handed to MapCacheManager, so the cache path can answer later requests without loading the
 * chunk.
 */
package com.zenlatec.simplelogistics.content.radar.radarmap;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreManager;
import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "simplelogistics")
public record RequestMapChunkPayload(ResourceKey<Level> dimension, ChunkPos pos, int radarY) implements CustomPacketPayload {
    public static final Type<RequestMapChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "request_map_chunk"));

    /**
     * This is a concurrent queue, so future callbacks can add tasks while the tick handler drains
     * it.
     */
    private static final Queue<Runnable> CHUNK_TASK_QUEUE = new ConcurrentLinkedQueue<>();
    private static final int MAX_TASKS_PER_TICK = 3;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int processed = 0;
        Runnable task;
        // Polls until three tasks have run or the queue is empty; any leftover tasks wait for the
        // next tick.
        while (processed < MAX_TASKS_PER_TICK && (task = CHUNK_TASK_QUEUE.poll()) != null) {
            task.run();
            processed++;
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @SuppressWarnings("null")
    public static void handle(RequestMapChunkPayload payload, IPayloadContext context) {
        // Only requests from a server player are served; others are dropped.
        if (!(context.player() instanceof ServerPlayer player)) return;

        ServerLevel level = player.serverLevel().getServer().getLevel(payload.dimension());
        // Requests naming a dimension the server doesn't have are ignored.
        if (level == null) return;

        ChunkPos cp = payload.pos();
        MapCacheManager cacheManager = MapCacheManager.get(level);

        // 1. VÍA RÁPIDA: chunk ya cargado o, si no, caché en disco
        level.getChunkSource().getChunkFuture(cp.x, cp.z, ChunkStatus.FULL, false).thenAccept(result -> {
            // An empty result falls through to the disk cache, and then to the slow path if the
            // cache has no entry.
            ChunkAccess chunk = result.orElse(null);
            if (chunk != null) {
                processAndSendChunk(player, level, chunk, cp, payload.radarY(), cacheManager);
            } else {
                long[] cachedTopo = cacheManager.getCachedTopography(cp);
                if (cachedTopo != null) {
                    sendCachedChunk(player, level, cp, cachedTopo);
                } else {
                    // 2. VÍA LENTA: comprobar si el chunk existe realmente
                    level.getChunkSource().getChunkFuture(cp.x, cp.z, ChunkStatus.EMPTY, true).thenAccept(emptyResult -> {
                        // The EMPTY-status lookup only serves to read the persisted status. The
                        // FULL load below happens only when that status is already FULL.
                        ChunkAccess emptyChunk = emptyResult.orElse(null);

                        // Si el chunk ya fue generado por completo:
                        if (emptyChunk != null && emptyChunk.getPersistedStatus() == ChunkStatus.FULL) {
                            // Cargar el chunk completo
                            level.getChunkSource().getChunkFuture(cp.x, cp.z, ChunkStatus.FULL, true).thenAccept(fullResult -> {
                                ChunkAccess fullChunk = fullResult.orElse(null);
                                if (fullChunk != null) {
                                    processAndSendChunk(player, level, fullChunk, cp, payload.radarY(), cacheManager);
                                }
                            });
                        }
                        // Si el chunk no ha sido generado, se ignora
                    });
                }
            }
        });
    }

    private static void processAndSendChunk(ServerPlayer player, ServerLevel level, ChunkAccess chunk, ChunkPos cp, int radarY, MapCacheManager cacheManager) {
        CHUNK_TASK_QUEUE.add(() -> {
            // Skips the work if the player left while the task waited in the queue.
            if (player.hasDisconnected()) return;

            long[] topoData = scanChunk(level, chunk, cp, radarY);
            // Caching is queued on the IO thread, and the packet is sent with the same array
            // without waiting for the write.
            cacheManager.putCachedTopography(cp, topoData);

            PacketDistributor.sendToPlayer(player,
                    new SyncMapChunkPayload(cp, topoData, gatherVeinData(level, cp))
            );
        });
    }

    private static long[] scanChunk(ServerLevel level, ChunkAccess chunk, ChunkPos cp, int radarY) {
        // Holds one packed long per column at index x + z * 16, so 256 entries cover the 16×16
        // chunk.
        long[] topoData = new long[256];
        int minBuildHeight = chunk.getMinBuildHeight();
        BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();
        boolean isNether = level.dimension() == Level.NETHER;

        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int worldX = cp.getMinBlockX() + x;
                int worldZ = cp.getMinBlockZ() + z;
                int idx = x + z * 16;

                // --- Buscar SUPERFICIE ---
                int startY;
                // In the Nether the scan starts 10 blocks above the radar height instead of using
                // the heightmap.
                if (isNether) startY = radarY + 10;
                else {
                    startY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
                    // Falls back to a start of 320 when the heightmap is at or one above the
                    // bottom of the world, or is exactly 0.
                    if (startY <= minBuildHeight + 1 || startY == 0) startY = 320;
                }

                // If the scan finds nothing, the column reports air at the minimum build height.
                int surfaceY = minBuildHeight;
                BlockState surfaceState = Blocks.AIR.defaultBlockState();
                // Outside the Nether, air counts as already seen. In the Nether, solid blocks are
                // skipped until an air gap appears. For example, with radarY 64 the scan starts at
                // 74; netherrack from 74 to 70 and air at 69 make the first solid block below 69
                // the surface.
                boolean foundAir = !isNether;

                for (int y = startY; y >= minBuildHeight; y--) {
                    bp.set(worldX, y, worldZ);
                    BlockState state = chunk.getBlockState(bp);

                    if (state.isAir()) { foundAir = true; continue; }
                    // Short grass, tall grass, ferns and large ferns are passed over, so the
                    // column shows the block beneath them.
                    if (foundAir && !state.is(Blocks.SHORT_GRASS) && !state.is(Blocks.TALL_GRASS) && !state.is(Blocks.FERN) && !state.is(Blocks.LARGE_FERN)) {
                        surfaceY = y; surfaceState = state; break;
                    }
                }

                // --- Buscar FONDO (Seabed) ---
                int seabedY = surfaceY;
                BlockState seabedState = surfaceState;

                // Only a surface block with a non-empty fluid state triggers the seabed scan;
                // otherwise the seabed equals the surface.
                if (!surfaceState.getFluidState().isEmpty()) {
                    for (int y = surfaceY; y >= minBuildHeight; y--) {
                        bp.set(worldX, y, worldZ);
                        BlockState state = chunk.getBlockState(bp);

                        FluidState fluid = state.getFluidState();
                        // The seabed is the first block downward that has no fluid and is not air.
                        if (fluid.isEmpty() && !state.isAir()) {
                            seabedY = y;
                            seabedState = state;
                            break;
                        }
                    }
                }

                // --- Empaquetar a 64 bits ---
                // ID Bloque Superficie (18 bits) + Y+64 (10 bits) + ID Bloque Fondo (18 bits) + Y+64 (10 bits)
                long surfaceId = Block.getId(surfaceState);
                // Adding 64 shifts Y for the 10-bit field. For example, surface Y 63 stores 127
                // and seabed Y 40 stores 104.
                long sY = surfaceY + 64;
                long seabedId = Block.getId(seabedState);
                long sbY = seabedY + 64;

                // Bits 0–17 hold the surface block id, 18–27 the surface Y+64, 28–45 the seabed
                // block id, and 46–55 the seabed Y+64. The masks drop any higher bits.
                long packed = (surfaceId & 0x3FFFF) |
                        ((sY & 0x3FF) << 18) |
                        ((seabedId & 0x3FFFF) << 28) |
                        ((sbY & 0x3FF) << 46);

                topoData[idx] = packed;
            }
        }
        return topoData;
    }

    /**
     * Sends the cached topography without rescanning. Vein data is still gathered from the ore
     * manager when the task runs.
     */
    private static void sendCachedChunk(ServerPlayer player, ServerLevel level, ChunkPos cp, long[] cachedTopo) {
        CHUNK_TASK_QUEUE.add(() -> {
            if (player.hasDisconnected()) return;

            PacketDistributor.sendToPlayer(player,
                    new SyncMapChunkPayload(cp, cachedTopo, gatherVeinData(level, cp))
            );
        });
    }

    /**
     * Groups the chunk's ores by type, summing amounts and collecting positions, and returns one
     * record per type in HashMap iteration order. The list is empty when the chunk has no ores.
     */
    private static List<AbstractRadarScreen.VeinDataRecord> gatherVeinData(ServerLevel level, ChunkPos cp) {
        SurfaceOreManager oreManager = SurfaceOreManager.get(level);
        Map<BlockPos, SurfaceOreManager.OreData> chunkOres = oreManager.getOresInChunk(cp);
        List<AbstractRadarScreen.VeinDataRecord> veins = new ArrayList<>();

        if (!chunkOres.isEmpty()) {
            Map<String, Integer> amounts = new HashMap<>();
            Map<String, List<BlockPos>> positions = new HashMap<>();

            for (var entry : chunkOres.entrySet()) {
                String type = entry.getValue().type();
                amounts.merge(type, entry.getValue().amount(), Integer::sum);
                positions.computeIfAbsent(type, k -> new ArrayList<>()).add(entry.getKey());
            }

            for (String type : amounts.keySet()) {
                veins.add(new AbstractRadarScreen.VeinDataRecord(type, amounts.get(type), positions.get(type)));
            }
        }
        return veins;
    }

    private static RequestMapChunkPayload readRequestMapChunk(FriendlyByteBuf buf) {
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        // Reads in the order writeRequestMapChunk writes: dimension id, chunk position, then radar
        // height.
        return new RequestMapChunkPayload(dim, buf.readChunkPos(), buf.readInt());
    }

    private static void writeRequestMapChunk(FriendlyByteBuf buf, RequestMapChunkPayload payload) {
        buf.writeResourceLocation(payload.dimension().location());
        buf.writeChunkPos(payload.pos());
        buf.writeInt(payload.radarY());
    }

    public static final StreamCodec<FriendlyByteBuf, RequestMapChunkPayload> STREAM_CODEC =
            StreamCodec.of(RequestMapChunkPayload::writeRequestMapChunk, RequestMapChunkPayload::readRequestMapChunk);
}
