/*
 * Covers surface ores on a running server. The manager's per-chunk record must follow ore blocks
 * as they are set and broken, and a client request for chunks must come back as per-type vein data
 * in the client's ore cache. The second test starts its own fresh world and stops the host in a
 * finally block, so a failing assertion does not leave that server running.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.compat.xaeros.XaeroOreMapSyncClient;
import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class SurfaceOreTest {

    /**
     * Unlike the drill test's helper, this one sets a grass base and returns nothing; the cast
     * relies on the ore block having put its entity at pos.
     */
    static void ore(ServerLevel level, BlockPos pos, SurfaceOreType type, int amount) {
        level.setBlock(pos, ModBlocks.SURFACE_ORE.get().defaultBlockState().setValue(SurfaceOreBlock.ORE_TYPE, type)
                .setValue(SurfaceOreBlock.BASE_TYPE, SurfaceOreBaseType.GRASS), 3);
        ((SurfaceOreBlockEntity) level.getBlockEntity(pos)).setOreAmount(amount);
    }

    @Test
    void breakingASurfaceOreDropsItsOreAndForgetsIt() {
        ServerPlayer player = TestHost.player("OreBreaker");
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(4100, 64, 0);
        ore(level, pos, SurfaceOreType.IRON, 40);
        // The manager already holds the entry with amount 40 straight after the block and amount
        // are set, with no tick in between.
        assertEquals(40, SurfaceOreManager.get(level).getOresInChunk(new ChunkPos(pos)).get(pos).amount());

        ServerHost.runCommand(player, "break 4100 64 0");
        assertTrue(level.getBlockState(pos).isAir());
        // Drops are searched in the block's box grown by one block each way.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Items.RAW_IRON)), drops.toString());
        // Breaking the block must also remove its entry from the manager, not just drop the raw
        // iron.
        assertNull(SurfaceOreManager.get(level).getOresInChunk(new ChunkPos(pos)).get(pos));
    }

    @Test
    void requestForChunksIsAnsweredWithTheirVeins() {
        TestHost.load();
        ServerHost.start(TestHost.freshWorld("mining-client-world"));
        try {
            ServerPlayer player = ServerHost.login("OreMapper");
            ServerLevel level = player.serverLevel();
            // All three ores fall in one chunk: x 4120 to 4122 lie in chunk x 257, which spans x
            // 4112 to 4127.
            ore(level, new BlockPos(4120, 64, 0), SurfaceOreType.COPPER, 30);
            ore(level, new BlockPos(4121, 64, 0), SurfaceOreType.COPPER, 20);
            ore(level, new BlockPos(4122, 64, 0), SurfaceOreType.COAL, 5);
            ChunkPos chunk = new ChunkPos(new BlockPos(4120, 64, 0));
            // Five chunks further along z holds no ore and tests the empty reply.
            ChunkPos empty = new ChunkPos(chunk.x, chunk.z + 5);

            PacketDistributor.sendToServer(new RequestSurfaceOresPayload(Level.OVERWORLD, List.of(chunk, empty)));
            // A single tick carries the request to the server and the reply back into the cache.
            ServerHost.tick();

            var cached = XaeroOreMapSyncClient.ORE_CACHE.get(Level.OVERWORLD);
            // A chunk without ore is answered with an empty list, not left out of the cache.
            assertEquals(List.of(), cached.get(empty));
            AbstractRadarScreen.VeinDataRecord copper = cached.get(chunk).stream().filter(v -> v.oreType().equals("copper")).findFirst().orElseThrow();
            // The two copper ores are grouped into one vein: 30 plus 20 is 50, from two positions,
            // while coal forms the second of the chunk's two entries.
            assertEquals(50, copper.totalAmount());
            assertEquals(2, copper.positions().size());
            assertEquals(2, cached.get(chunk).size());
        } finally {
            ServerHost.stop();
        }
    }
}
