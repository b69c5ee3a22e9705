/*
 * Keeps a per-dimension disk cache of packed map column data, grouped into 32×32-chunk regions.
 * Each region is one compressed NBT compound whose keys are chunk position strings and whose
 * values are long arrays. Reads check the in-memory region map first, then fall back to the region
 * file and keep what they load. Writes run on a shared single-thread executor, merge into the
 * region compound and rewrite the whole file. clearMemory drops only the in-memory copies, so
 * later reads reload from disk.
 */
package com.zenlatec.simplelogistics.content.radar.radarmap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;

public class MapCacheManager {
    /**
     * One thread serves every instance, so queued region writes run one at a time in submission
     * order.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * One manager per ServerLevel object, created on first use by get.
     */
    private static final Map<ServerLevel, MapCacheManager> INSTANCES = new ConcurrentHashMap<>();

    private final Path cacheDir;
    /**
     * Maps a region key to its loaded region compound; it is filled lazily by reads and writes.
     */
    private final Map<Long, CompoundTag> regionCache = new ConcurrentHashMap<>();

    private MapCacheManager(ServerLevel level) {
        // Resolves to the world root plus simplelogistics/map_cache/namespace/path, so each
        // dimension gets its own folder.
        this.cacheDir = level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("simplelogistics")
                .resolve("map_cache")
                .resolve(level.dimension().location().getNamespace())
                .resolve(level.dimension().location().getPath());


        try {
            if (!Files.exists(cacheDir)) {
                Files.createDirectories(cacheDir);
            }
        } catch (IOException e) {
            // Ignore
        }
    }

    public static MapCacheManager get(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, MapCacheManager::new);
    }

    private long getRegionKey(ChunkPos pos) {
        // The arithmetic shift floors toward negative infinity. For example, chunk (40, -1) maps
        // to region (1, -1), and chunk (31, 0) maps to region (0, 0).
        return ChunkPos.asLong(pos.x >> 5, pos.z >> 5);
    }

    public long[] getCachedTopography(ChunkPos pos) {
        long regionKey = getRegionKey(pos);
        CompoundTag regionData = regionCache.get(regionKey);

        if (regionData == null) {
            regionData = loadRegionFromFile(regionKey);
            if (regionData != null) {
                regionCache.put(regionKey, regionData);
            }
        }

        // Returns null when neither memory nor disk has the region, or when the region has no
        // entry for this chunk.
        if (regionData != null && regionData.contains(pos.toString())) {
            return regionData.getLongArray(pos.toString());
        }
        return null;
    }

    public void putCachedTopography(ChunkPos pos, long[] topoData) {
        long regionKey = getRegionKey(pos);

        // The body runs on the IO thread, so the caller returns before anything is merged or
        // written.
        IO_EXECUTOR.submit(() -> {
            CompoundTag regionData = regionCache.get(regionKey);
            if (regionData == null) {
                regionData = loadRegionFromFile(regionKey);
            }
            if (regionData == null) {
                regionData = new CompoundTag();
            }

            String chunkKey = pos.toString();
            if (regionData.contains(chunkKey)) {
                long[] old = regionData.getLongArray(chunkKey);
                // Unchanged data skips both the map update and the file rewrite.
                if (Arrays.equals(old, topoData)) return;
            }

            // Stores a copy, so later changes to the caller's array don't alter the cached entry.
            regionData.putLongArray(chunkKey, topoData.clone());
            regionCache.put(regionKey, regionData);
            saveRegionToFile(regionKey, regionData);
        });
    }

    private CompoundTag loadRegionFromFile(long regionKey) {
        // The file name uses the region coordinates; for example, region (1, -1) reads r.1.-1.dat.
        // A missing or unreadable file yields null, the same as having no cached region.
        Path file = cacheDir.resolve("r." + ChunkPos.getX(regionKey) + "." + ChunkPos.getZ(regionKey) + ".dat");
        if (!Files.exists(file)) return null;

        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            return null;
        }
    }

    private void saveRegionToFile(long regionKey, CompoundTag data) {
        Path file = cacheDir.resolve("r." + ChunkPos.getX(regionKey) + "." + ChunkPos.getZ(regionKey) + ".dat");
        try {
            NbtIo.writeCompressed(data, file);
        } catch (IOException e) {
            // Ignore
        }
    }

    public void clearMemory() {
        regionCache.clear();
    }
}
