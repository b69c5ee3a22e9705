/*
 * Tests the pipe debug commands on the shared server. It covers the web view's start and stop
 * replies and its running state, the graph JSON for an area, and the cleaner that drops graph
 * nodes with no pipe block behind them. Output is the list of lines that ServerHost.runCommand
 * returns, and the asserts match on message text, so rewording those messages means changing this
 * test.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class PipeDebugCommandsTest {

    /** The web view's port is fixed in the code (no setting), so the test only runs when that port is free here. */
    private static boolean portFree() {
        try (ServerSocket socket = new ServerSocket(25566, 0, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    void debugWebRunsFromStartUntilStopAndServesTheGraph() {
        ServerPlayer player = TestHost.player("PipeDebugger");
        // assumeTrue skips the test rather than failing it when the port is busy.
        assumeTrue(portFree());
        BlockPos source = new BlockPos(1000, 70, 700);
        PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 2);

        // The first start's output is kept for the failure message, and its first line must carry
        // the URL.
        List<String> started = ServerHost.runCommand(player, "simplelogistics debug web start");
        try {
            assertTrue(PipeGraphWebServer.isRunning(), String.join("\n", started));
            assertTrue(started.get(0).contains("http://localhost:25566"), started.get(0));
            // A second start while the server is running is answered with "already running".
            assertTrue(ServerHost.runCommand(player, "simplelogistics debug web start").get(0).contains("already running"));
        } finally {
            // stop runs in finally, so a failed assertion does not leave the port bound for later
            // tests.
            ServerHost.runCommand(player, "simplelogistics debug web stop");
        }
        assertFalse(PipeGraphWebServer.isRunning());
        // Stopping again is answered with "not running".
        assertTrue(ServerHost.runCommand(player, "simplelogistics debug web stop").get(0).contains("not running"));

        // What /api/graph answers for this area: both pipes, their edge, and the two chests.
        JsonObject graph = PipeGraphManager.get(PipeRig.level()).getGraphAsJson(999, 1004, 699, 701);
        List<String> ids = graph.getAsJsonArray("nodes").asList().stream().map(n -> n.getAsJsonObject().get("id").getAsString()).toList();
        assertTrue(ids.contains(source.east().toShortString()) && ids.contains(source.relative(Direction.EAST, 2).toShortString()), ids.toString());
        // An inventory node's id is the position's short string with an INV_ prefix, while a pipe
        // node's id is the bare short string.
        assertTrue(ids.contains("INV_" + source.toShortString()), ids.toString());
        // The edge may be listed in either direction, so both orders are accepted.
        assertTrue(graph.getAsJsonArray("edges").asList().stream().map(JsonElement::getAsJsonObject)
                .anyMatch(e -> e.get("from").getAsString().equals(source.east().toShortString()) && e.get("to").getAsString().equals(source.relative(Direction.EAST, 2).toShortString())
                        || e.get("to").getAsString().equals(source.east().toShortString()) && e.get("from").getAsString().equals(source.relative(Direction.EAST, 2).toShortString())));
    }

    @Test
    void cleanerRemovesGhostPipeNodes() {
        ServerPlayer player = TestHost.player("PipeDebugger");
        ServerLevel level = PipeRig.level();
        BlockPos ghost = new BlockPos(1000, 70, 720), real = ghost.east();
        level.setBlock(real, ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        PipeGraphManager graph = PipeGraphManager.get(level);
        // Adds a graph node at a position that holds no pipe block, making a ghost for the cleaner
        // to find.
        graph.addOrUpdateNode(level, ghost, ModBlocks.OAK_PIPE.get().defaultBlockState());
        assertNotNull(graph.getNode(ghost));

        List<String> out = ServerHost.runCommand(player, "simplelogistics cleaner pipes all");
        // The first clean must report a non-zero count, and the real pipe's node must survive it.
        assertTrue(out.get(0).startsWith("Cleaned ") && !out.get(0).startsWith("Cleaned 0 "), out.toString());
        assertNull(graph.getNode(ghost));
        assertNotNull(graph.getNode(real));
        // A second run finds nothing, and the whole message, Load Chunks flag included, is matched
        // exactly.
        assertEquals("Cleaned 0 ghost pipe nodes. (Load Chunks: true)", ServerHost.runCommand(player, "simplelogistics cleaner pipes all").get(0));
    }
}
