/*
 * Runs on a temporary world of its own, started and stopped here. One coal is sent along six oak
 * pipes and caught while in transit. The server is then stopped and started again on the same
 * folder. The nodes, their links, the insert face and the moving item must all be back, and the
 * coal must then finish its trip.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

/** On a server of its own: the pipes, their graph and the items in transit are saved with the world and come back, still moving. */
class PipeGraphSaveTest {

    /**
     * Counts the nodes in the graph JSON whose group is moving_item, within the bounds around the
     * pipe line at z 900.
     */
    private static long movingItems() {
        return PipeGraphManager.get(PipeRig.level()).getGraphAsJson(999, 1010, 899, 901).getAsJsonArray("nodes").asList().stream()
                .filter(n -> n.getAsJsonObject().get("group").getAsString().equals("moving_item")).count();
    }

    @Test
    void pipesAndItemsInTransitComeBackAfterARestartAndKeepMoving() throws Exception {
        TestHost.load();
        // A fresh temp folder on each run, so no earlier save is loaded.
        Path world = Files.createTempDirectory("pipe-world");
        ServerHost.start(world);
        try {
            ServerPlayer player = ServerHost.login("PipeSaver");
            BlockPos source = new BlockPos(1000, 70, 900);
            BlockPos target = PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 6);
            PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 1));
            // Waits up to 100 ticks for the chest to empty, then 5 more ticks, after which exactly
            // one moving item must be in the graph.
            PipeRig.until(() -> PipeRig.count(source) == 0, 100);
            PipeRig.tick(5);
            assertEquals(1, movingItems());

            // Stopping and starting on the same folder is what sends the graph through save and
            // load.
            ServerHost.stop();
            ServerHost.start(world);
            PipeGraphManager graph = PipeGraphManager.get(PipeRig.level());
            // Pipes 1 through 6 must each still have a node.
            for (int i = 1; i <= 6; i++) assertTrue(graph.getNode(source.relative(Direction.EAST, i)) != null, "pipe " + i);
            assertTrue(graph.getNode(source.east()).connections().contains(source.relative(Direction.EAST, 2)));
            // The last pipe's inventory link keeps its insert type across the restart.
            assertEquals("INVENTORY_INSERT", graph.getNode(source.relative(Direction.EAST, 6)).inventories().iterator().next().type());
            assertEquals(1, movingItems());
            // Allows up to 400 ticks for the restored item to arrive.
            PipeRig.until(() -> PipeRig.count(target) == 1, 400);
            assertEquals(1, PipeRig.count(target), "the coal arrives after the restart");
        } finally {
            // Stopped in finally, so no later test finds this server still running.
            ServerHost.stop();
        }
    }
}
