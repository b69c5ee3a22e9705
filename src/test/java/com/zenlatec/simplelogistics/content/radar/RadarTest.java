/*
 * Drives the radar through a logged-in owner: placing it registers it with RadarManager and adds
 * chunk tickets, and settings and monitor actions arrive as client payloads handled on the next
 * server tick. Commands then report on and change the radars. Most checks read a chunk's ticket
 * debug string through tickets(), where an empty string means no ticket. Each test runs in a fresh
 * temporary world near x 5000. Any per-player chunk limit a test sets is put back to -1
 * afterwards, because the config outlives the server. Network.SENT records what the server sent,
 * so its last entry is the reply to the latest request.
 */
package com.zenlatec.simplelogistics.content.radar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.radar.client.RadarMonitorScreen;
import com.zenlatec.simplelogistics.content.radar.client.RadarScreen;
import com.zenlatec.simplelogistics.content.radar.radarmap.MapCacheManager;
import com.zenlatec.simplelogistics.content.radar.radarmap.RequestMapChunkPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.SyncMapChunkPayload;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The radar as its owner places, sets up and breaks it, with the player's client sending the radar screen's payloads. */
class RadarTest {
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void join(@TempDir Path world) {
        TestHost.load();
        ServerHost.start(world);
        player = ServerHost.login("RadarOwner");
        player.setPos(5000.5, 65, 0.5);
        level = player.serverLevel();
    }

    @AfterEach
    void leave() {
        ModConfig.MAX_RADAR_LOADED_CHUNKS_PER_PLAYER.spec.set(-1);
        ModConfig.bakeConfig();
        ServerHost.stop();
    }

    @Test
    void placedRadarLoadsItsChunksWithinTheOwnersLimitAndDropsThemWhenBroken() {
        // The limit of 4 is in force from placement on; at its default size the radar needs one
        // chunk, as the info command in a later test reports.
        ModConfig.MAX_RADAR_LOADED_CHUNKS_PER_PLAYER.spec.set(4);
        ModConfig.bakeConfig();
        BlockPos floor = new BlockPos(5000, 64, 0), pos = floor.above();
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The radar goes into the selected hotbar slot so that getMainHandItem in use() returns
        // it.
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(ModBlocks.RADAR.get()));
        // Clicking the stone's top face places the radar one block up, at pos.
        use(floor, Direction.UP);
        ServerHost.tick();
        RadarBlockEntity radar = assertInstanceOf(RadarBlockEntity.class, level.getBlockEntity(pos));
        UUID id = radar.getRadarId();
        RadarManager manager = RadarManager.get(level);
        RadarManager.RadarData data = manager.getRadar(id);
        assertEquals(player.getUUID(), data.owner);
        assertTrue(data.active && !data.suspended);
        // The radar's ticket on its own chunk is named with its id, which ties the ticket to this
        // radar.
        assertTrue(tickets(new ChunkPos(pos)).contains("simplelogistics:radar " + id));

        // The radar screen's settings: 3x3 chunks are over the limit of 4, so the radar is held off; 2x2 fit.
        use(pos, Direction.UP);
        ServerHost.tick();
        assertInstanceOf(RadarScreen.class, ClientHost.minecraft.screen);
        PacketDistributor.sendToServer(new UpdateRadarSettingsPayload(true, 3, "North"));
        ServerHost.tick();
        assertEquals("North", radar.getRadarName());
        assertTrue(radar.isSuspended());
        // With 3 x 3 = 9 chunks over the limit of 4, the suspended radar keeps no ticket, not even
        // on its own chunk.
        assertEquals("", tickets(new ChunkPos(pos)));
        PacketDistributor.sendToServer(new UpdateRadarSettingsPayload(true, 2, "North"));
        ServerHost.tick();
        assertFalse(radar.isSuspended());
        // getRadarBounds gives chunk ranges as {minX, maxX, minZ, maxZ}, which the loops read
        // inclusively. At radius 2 they span the 2 x 2 = 4 chunks that now fit the limit.
        int[] b = RadarManager.getRadarBounds(pos, 2);
        for (int x = b[0]; x <= b[1]; x++) for (int z = b[2]; z <= b[3]; z++) assertFalse(tickets(new ChunkPos(x, z)).isEmpty());

        PacketDistributor.sendToServer(new RequestRadarSyncPayload());
        ServerHost.tick();
        // The reply is taken as the last packet the server sent, so nothing else may be sent
        // between the request and this read.
        SyncRadarsPayload sync = assertInstanceOf(SyncRadarsPayload.class, Network.SENT.getLast().payload());
        assertEquals(4, sync.chunkLimit());
        assertEquals("North", sync.radars().getFirst().name());
        assertEquals(2, sync.radars().getFirst().radius());

        assertTrue(player.gameMode.destroyBlock(pos));
        assertNull(manager.getRadar(id));
        // Breaking the radar removes it from the manager and clears every ticket within its former
        // bounds.
        for (int x = b[0]; x <= b[1]; x++) for (int z = b[2]; z <= b[3]; z++) assertEquals("", tickets(new ChunkPos(x, z)));
    }

    @Test
    void radarWithoutOwnerIsNeverHeldOffByTheLimit() {
        ModConfig.MAX_RADAR_LOADED_CHUNKS_PER_PLAYER.spec.set(4);
        ModConfig.bakeConfig();
        // A setblock command places the radar with no player behind it, so no owner's limit
        // applies to it.
        run("setblock 5020 65 0 simplelogistics:radar");
        ServerHost.tick();
        RadarBlockEntity radar = assertInstanceOf(RadarBlockEntity.class, level.getBlockEntity(new BlockPos(5020, 65, 0)));
        radar.setRadius(3);
        assertFalse(radar.isSuspended());
        // 5020 >> 4 is chunk 313, and the radar's z of 0 lies in chunk 0. Chunk (313, 1) lies
        // inside the radius 3 area, so the radar holds tickets beyond its own chunk even though 9
        // > 4.
        assertTrue(tickets(new ChunkPos(5020 >> 4, 1)).contains(radar.getRadarId().toString()));
    }

    @Test
    void radarCommandsReportAndChangeTheRadars() {
        BlockPos floor = new BlockPos(5000, 64, 0), pos = floor.above();
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(ModBlocks.RADAR.get()));
        use(floor, Direction.UP);
        ServerHost.tick();
        ChunkPos chunk = new ChunkPos(pos);
        assertEquals(List.of("=== Global Radar Info ===", "Active Radars: 1", "Inactive Radars: 0", "Total Radars: 1", "Chunks Loaded: 1"),
                run("simplelogistics radar info"));
        // At radius 2 and 3 the info counts the chunks that hold the radar's tickets.
        RadarBlockEntity radar = assertInstanceOf(RadarBlockEntity.class, level.getBlockEntity(pos));
        for (int radius = 2; radius <= 3; radius++) {
            radar.setRadius(radius);
            int ticketed = 0;
            // Counts ticketed chunks in a 7 x 7 window around the radar's chunk, which covers a
            // radius 3 area. Radius r must give r x r chunks: 4, then 9.
            for (int x = chunk.x - 3; x <= chunk.x + 3; x++) for (int z = chunk.z - 3; z <= chunk.z + 3; z++) if (!tickets(new ChunkPos(x, z)).isEmpty()) ticketed++;
            assertEquals(radius * radius, ticketed);
            assertEquals("Chunks Loaded: " + ticketed, run("simplelogistics radar info").get(4));
        }
        // Back at radius 1, the radar's chunk has exactly one ticket from this mod, listed under
        // the default name Radar #1.
        radar.setRadius(1);
        assertEquals(List.of("=== Chunk Information " + chunk + " ===", "Exact Position: 5000, 65, 0", "Server State: LOADED",
                "SimpleLogistics Tickets Active: YES (1)", "Radars forcing this chunk: Radar #1"), run("simplelogistics radar check_ticket 5000 65 0"));

        assertEquals(List.of("Successfully deactivated 1 radars in this dimension."), run("simplelogistics radar deactivate_all"));
        assertEquals("", tickets(chunk));
        assertEquals("SimpleLogistics Tickets Active: NO", run("simplelogistics radar check_ticket 5000 65 0").get(3));
        assertEquals(List.of("Successfully activated 1 radars in this dimension."), run("simplelogistics radar activate_all"));
        assertFalse(tickets(chunk).isEmpty());

        // A pitch of 90 points the player straight down, which force_ticket later uses to pick the
        // radar block below.
        player.setXRot(90);
        assertEquals(List.of("Teleported to the radar: Radar #1"), run("simplelogistics radar tp Radar #1"));
        // The teleport lands on top of the radar block, at its x and z centre and y 66, one above
        // the radar at 65.
        assertEquals(new Vec3(5000.5, 66, 0.5), player.position());
        assertEquals(List.of("No radar was found with the name: Radar #2"), run("simplelogistics radar tp Radar #2"));
        // Looking down at the radar: a ticket of a fresh key on its chunk.
        assertEquals(List.of("Ticket successfully forced in chunk: " + chunk + " (Block: 5000, 65, 0) in dimension minecraft:overworld"),
                run("simplelogistics radar force_ticket"));
        // The forced ticket sits beside the radar's own, giving two debug lines on the chunk.
        assertEquals(2, tickets(chunk).lines().count());

        assertEquals(List.of("Successfully deleted 1 radar blocks in this dimension."), run("simplelogistics radar delete_all"));
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(RadarManager.get(level).getAllRadarIds().isEmpty());
        // Deleting the radar blocks leaves one of the two ticket lines on the chunk.
        assertEquals(1, tickets(chunk).lines().count());
    }

    @Test
    void monitorListsTheGroupsRadarsActsOnThemAndViewsOneRemotely() throws InterruptedException {
        // A second player's radar lets the test check that the monitor lists and acts only on
        // radars of the owner's group.
        ServerPlayer stranger = ServerHost.login("RadarStranger");
        // The own radar stands 20 chunks away from the monitor, as a remote one does.
        BlockPos radarPos = new BlockPos(5000, 65, 320);
        UUID own = placeRadar(player, radarPos), foreign = placeRadar(stranger, new BlockPos(5010, 65, 0));
        RadarManager manager = RadarManager.get(level);
        BlockPos monitor = new BlockPos(5002, 65, 0);
        level.setBlock(monitor.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(ModBlocks.RADAR_MONITOR.get()));
        // The first click places the monitor on the stone and the second opens it; the screen
        // appears after the tick.
        use(monitor.below(), Direction.UP);
        use(monitor, Direction.UP);
        ServerHost.tick();
        assertInstanceOf(RadarMonitorScreen.class, ClientHost.minecraft.screen);
        // The screen asked for the radars on opening: the owner's group sees only its own.
        ServerHost.tick();
        SyncRadarsPayload sync = assertInstanceOf(SyncRadarsPayload.class, Network.SENT.getLast().payload());
        assertEquals(List.of(own), sync.radars().stream().map(SyncRadarsPayload.RadarEntry::id).toList());

        // Action 1 with no ids leaves the own radar inactive and the stranger's untouched. Action
        // 3 with both ids turns the own radar back on.
        action(1, null, List.of());
        assertFalse(manager.getRadar(own).active);
        assertTrue(manager.getRadar(foreign).active);
        action(3, null, List.of(own, foreign));
        assertTrue(manager.getRadar(own).active);
        // Action 2 renames and resizes the own radar, while the same action on the stranger's id
        // leaves its radius at 1.
        action(2, own, List.of());
        action(2, foreign, List.of());
        assertEquals("Watch", ((RadarBlockEntity) level.getBlockEntity(radarPos)).getRadarName());
        assertEquals(2, manager.getRadar(own).radius);
        assertEquals(1, manager.getRadar(foreign).radius);

        // Remote view: a ticket around the viewed radar, whose entities the player now sees (TrackedEntityMixin); the
        // camera moves there (CameraMixin).
        ItemEntity nearRadar = new ItemEntity(level, 5000.5, 66, 322.5, new ItemStack(Items.DIAMOND));
        level.addFreshEntity(nearRadar);
        ServerHost.tick();
        assertFalse(level.getChunkSource().chunkMap.isSeenBy(nearRadar, player));
        RadarMonitorMenu menu = assertInstanceOf(RadarMonitorMenu.class, player.containerMenu);
        // Asking to view the stranger's radar is refused, and the menu keeps no viewed radar.
        PacketDistributor.sendToServer(new SetRemoteViewPayload(foreign, true));
        ServerHost.tick();
        assertNull(menu.viewedRadarId);
        // The own radar's row, then View.
        ClientHost.click(140, 68, 0);
        ClientHost.click(259, 167, 0);
        ServerHost.tick();
        assertEquals(own, menu.viewedRadarId);
        ChunkPos chunk = new ChunkPos(radarPos);
        assertTrue(tickets(chunk).contains("simplelogistics_remote_view"));
        assertTrue(level.getChunkSource().chunkMap.isSeenBy(nearRadar, player));
        ClientHost.renderFrame();
        Vec3 camera = ClientHost.minecraft.gameRenderer.getMainCamera().getPosition();
        // The camera ends up exactly 8 blocks from a point a quarter block above the radar's top
        // centre.
        assertEquals(8.0, camera.distanceTo(new Vec3(5000.5, 66.25, 320.5)), 1e-3);

        // The map of the radar's chunk: the radar's column has its surface at y 65, and the map cache keeps it.
        PacketDistributor.sendToServer(new RequestMapChunkPayload(level.dimension(), chunk, 65));
        ServerHost.tick();
        // reduce((a, b) -> b) keeps the last map payload sent, which is the answer to this
        // request.
        SyncMapChunkPayload map = (SyncMapChunkPayload) Network.SENT.stream().map(Network.Sent::payload)
                .filter(SyncMapChunkPayload.class::isInstance).reduce((a, b) -> b).orElseThrow();
        assertEquals(chunk, map.pos());
        // The column index is (x & 15) + (z & 15) * 16, here 8 + 0 * 16 = 8. The test takes the
        // ten bits that start at bit 18 of that entry and subtracts 64, which must give y 65.
        assertEquals(65, (int) ((map.topoData()[(radarPos.getX() & 15) + (radarPos.getZ() & 15) * 16] >> 18) & 0x3FF) - 64);
        MapCacheManager cache = MapCacheManager.get(level);
        // The cache may not hold the chunk right after the tick, so the test polls up to 100 times
        // at 20 ms, about two seconds, before comparing.
        for (int i = 0; i < 100 && cache.getCachedTopography(chunk) == null; i++) Thread.sleep(20);
        assertArrayEquals(map.topoData(), cache.getCachedTopography(chunk));

        // The key press on the client ends the remote view. After the tick, the ticket is gone and
        // the player no longer sees the diamond.
        ClientHost.pressKey(256);
        ServerHost.tick();
        assertFalse(tickets(chunk).contains("simplelogistics_remote_view"));
        assertFalse(level.getChunkSource().chunkMap.isSeenBy(nearRadar, player));
    }

    /**
     * Places a radar for the given player by clicking the top centre of a stone block put below
     * pos, then returns the new radar's id after one tick.
     */
    private UUID placeRadar(ServerPlayer owner, BlockPos pos) {
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        owner.getInventory().items.set(owner.getInventory().selected, new ItemStack(ModBlocks.RADAR.get()));
        Vec3 hit = Vec3.atCenterOf(pos.below()).add(0, 0.5, 0);
        owner.gameMode.useItemOn(owner, level, owner.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, Direction.UP, pos.below(), false));
        ServerHost.tick();
        return ((RadarBlockEntity) level.getBlockEntity(pos)).getRadarId();
    }

    /** What the monitor screen sends for an action; action 2 sets radius 2 and the name "Watch". */
    private void action(int action, UUID radar, List<UUID> radars) {
        // Every action targets the monitor at 5002 65 0 and carries the same radius, flag and
        // name; only the action number, the single id and the id list differ. The tick lets the
        // server handle it.
        PacketDistributor.sendToServer(new RadarMonitorActionPayload(action, new BlockPos(5002, 65, 0), radar, 2, true, "Watch", radars));
        ServerHost.tick();
    }

    private List<String> run(String command) {
        return ServerHost.runCommand(player, command);
    }

    /**
     * An empty string means the chunk has no ticket; otherwise the asserts count one line per
     * ticket.
     */
    private String tickets(ChunkPos chunk) {
        return level.getChunkSource().getChunkDebugData(chunk);
    }

    private void use(BlockPos pos, Direction face) {
        // The hit lands at the centre of the given face: for UP on block (x, y, z) that is (x +
        // 0.5, y + 1, z + 0.5).
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }
}
