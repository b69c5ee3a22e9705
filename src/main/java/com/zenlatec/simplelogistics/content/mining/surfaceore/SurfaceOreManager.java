/*
 * Keeps a level's surface ore deposits as world saved data, filing each ore position with its type
 * string and remaining amount under the chunk that contains it. get attaches one shared instance
 * to a level's data storage, either creating it empty or rebuilding it through load. save and load
 * convert the two-level map to and from a Chunks list of chunk tags, each holding an Ores list.
 * setOre and removeOre change the map and call setDirty, and they keep two rules: no stored amount
 * is zero or negative, and no chunk entry is empty.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class SurfaceOreManager extends SavedData {

    public record OreData(String type, int amount) { }

    /**
     * The outer key is the chunk derived from each block position, so a chunk query never touches
     * other chunks' ores.
     */
    private final Map<ChunkPos, Map<BlockPos, OreData>> chunkOres = new HashMap<>();

    public static SurfaceOreManager get(ServerLevel level) {
        // computeIfAbsent returns the instance already stored under this name for the level, so
        // every caller on one level works on the same maps.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SurfaceOreManager::new, SurfaceOreManager::load, null),
                "simplelogistics_surface_ores"
        );
    }

    public static SurfaceOreManager load(CompoundTag tag, HolderLookup.Provider provider) {
        SurfaceOreManager manager = new SurfaceOreManager();
        // 10 is the NBT compound tag id, so the chunk and ore lists are read as lists of compound
        // tags.
        ListTag chunkList = tag.getList("Chunks", 10);

        for (int i = 0; i < chunkList.size(); i++) {
            CompoundTag chunkTag = chunkList.getCompound(i);
            ChunkPos cp = new ChunkPos(chunkTag.getInt("x"), chunkTag.getInt("z"));
            ListTag oreList = chunkTag.getList("Ores", 10);
            Map<BlockPos, OreData> oreMap = new HashMap<>();

            for (int j = 0; j < oreList.size(); j++) {
                CompoundTag oreTag = oreList.getCompound(j);
                BlockPos pos = BlockPos.of(oreTag.getLong("pos"));
                String type = oreTag.getString("type");
                int amount = oreTag.getInt("amount");
                // Entries with a zero or negative amount are dropped, including ones whose missing
                // amount key reads as 0, which matches the rule setOre keeps.
                if (amount > 0) {
                    oreMap.put(pos, new OreData(type, amount));
                }
            }

            // A chunk left with no valid ores is not registered, so the loaded map holds no empty
            // inner maps.
            if (!oreMap.isEmpty()) {
                manager.chunkOres.put(cp, oreMap);
            }
        }
        return manager;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag chunkList = new ListTag();

        for (Map.Entry<ChunkPos, Map<BlockPos, OreData>> chunkEntry : chunkOres.entrySet()) {
            if (chunkEntry.getValue().isEmpty()) continue;

            CompoundTag chunkTag = new CompoundTag();
            chunkTag.putInt("x", chunkEntry.getKey().x);
            chunkTag.putInt("z", chunkEntry.getKey().z);
            ListTag oreList = new ListTag();

            for (Map.Entry<BlockPos, OreData> oreEntry : chunkEntry.getValue().entrySet()) {
                CompoundTag oreTag = new CompoundTag();
                oreTag.putLong("pos", oreEntry.getKey().asLong());
                oreTag.putString("type", oreEntry.getValue().type());
                oreTag.putInt("amount", oreEntry.getValue().amount());
                oreList.add(oreTag);
            }
            chunkTag.put("Ores", oreList);
            chunkList.add(chunkTag);
        }
        tag.put("Chunks", chunkList);
        return tag;
    }

    public Map<BlockPos, OreData> getOresInChunk(ChunkPos pos) {
        // Returns the stored inner map itself rather than a copy, or an immutable empty map when
        // the chunk has no ores.
        return chunkOres.getOrDefault(pos, Collections.emptyMap());
    }

    public void setOre(BlockPos pos, String type, int amount) {
        // A non-positive amount counts as depletion, so setOre(pos, "iron", 0) deletes the entry
        // instead of storing it.
        if (amount <= 0) {
            removeOre(pos);
            return;
        }
        ChunkPos cp = new ChunkPos(pos);
        chunkOres.computeIfAbsent(cp, k -> new HashMap<>()).put(pos, new OreData(type, amount));
        setDirty();
    }

    public void removeOre(BlockPos pos) {
        ChunkPos cp = new ChunkPos(pos);
        Map<BlockPos, OreData> chunkMap = chunkOres.get(cp);
        // The level is marked dirty only when an entry was actually removed. The chunk entry is
        // pruned once its last ore goes, so getOresInChunk falls back to the empty map.
        if (chunkMap != null && chunkMap.remove(pos) != null) {
            if (chunkMap.isEmpty()) chunkOres.remove(cp);
            setDirty();
        }
    }
}
