/*
 * Runs the mod's debug commands, debug overlay and inventory debug stick against a test host. Each
 * test checks what they produce: command replies, static switches, packets sent to the player, the
 * overlay's drawn text or chat lines. Before each test the host is loaded, a server is started on
 * a fresh world and one player is logged in. After each test the server is stopped. Commands run
 * as that player through runCommand, whose result the tests read as the reply lines.
 */
package com.zenlatec.simplelogistics.core.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager;
import com.zenlatec.simplelogistics.core.debug.client.ClientDebugState;
import com.zenlatec.simplelogistics.core.debug.client.DebugOverlay;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The debug commands, the debug overlay on the client, and the inventory debug stick. */
class DebugToolsTest {
    private ServerPlayer player;

    @BeforeEach
    void join() {
        TestHost.load();
        ServerHost.start(TestHost.freshWorld("config-world"));
        player = ServerHost.login("ConfigDebugger");
    }

    @AfterEach
    void leave() {
        ServerHost.stop();
    }

    @Test
    void overlayCommandSendsThePayloadEachTickAndTheOverlayShowsIt() {
        assertEquals(List.of("Debug overlay set to: true"), ServerHost.runCommand(player, "simplelogistics debug overlay true"));
        // Cleared so the check below sees only what the following tick sends, not anything
        // recorded earlier.
        Network.SENT.clear();
        // The test looks for the payload only after one server tick, and checks the client flag
        // only after it too.
        ServerHost.tick();
        // Passes only if some packet went to this player as a SyncDebugOverlayPayload whose
        // active() is true.
        assertTrue(Network.SENT.stream().anyMatch(s -> s.player() == player && s.payload() instanceof SyncDebugOverlayPayload p && p.active()));
        assertTrue(ClientDebugState.active);
        // The second argument prints every captured line if the header is missing; each
        // overlayLines call renders a new frame.
        assertTrue(overlayLines().contains("=== SimpleLogistics Debug ==="), overlayLines().toString());

        ServerHost.runCommand(player, "simplelogistics debug overlay false");
        ServerHost.tick();
        assertFalse(ClientDebugState.active);
        // With the overlay off, the layer draws no text at all, not even the header.
        assertEquals(List.of(), overlayLines());
    }

    @Test
    void inventoryUpdatesAndInventoryStateCommandsSetTheirSwitches() {
        assertEquals(List.of("Inventory Updates Debug set to: true"), ServerHost.runCommand(player, "simplelogistics debug showInventoryUpdates true"));
        assertTrue(DebugManager.showInventoryUpdates);
        ServerHost.runCommand(player, "simplelogistics debug showInventoryUpdates false");
        assertFalse(DebugManager.showInventoryUpdates);
        assertEquals(List.of("InventoryStateManager: DISABLED"), ServerHost.runCommand(player, "simplelogistics debug inventory_state false"));
        assertEquals(List.of("InventoryStateManager: ACTIVATED"), ServerHost.runCommand(player, "simplelogistics debug inventory_state true"));
        // "maybe" is not a boolean, so the command fails to parse and its first reply line carries
        // the parse error.
        assertTrue(ServerHost.runCommand(player, "simplelogistics debug inventory_state maybe").get(0).contains("Invalid boolean"));
    }

    @Test
    void cleanerRemovesAPipeNodeLeftWithoutItsBlock() {
        ServerLevel level = ServerHost.server.overworld();
        // No block is placed at this position, so a node added here has no pipe block under it.
        BlockPos ghost = new BlockPos(6000, 70, 0);
        PipeGraphManager graph = PipeGraphManager.get(level);
        // Adds the node to the graph directly from an oak pipe state, without placing the block.
        graph.addOrUpdateNode(level, ghost, ModBlocks.OAK_PIPE.get().defaultBlockState());
        assertNotNull(graph.getNode(ghost));
        assertEquals(List.of("Cleaned 1 ghost pipe nodes. (Load Chunks: false)"), ServerHost.runCommand(player, "simplelogistics cleaner pipes loaded"));
        assertNull(graph.getNode(ghost));
        // The ghost was already removed, so this run counts 0 pipe nodes; only the prefix is
        // checked because the rest of the reply holds further counts.
        assertTrue(ServerHost.runCommand(player, "simplelogistics cleaner all all").get(0).startsWith("Cleaned 0 ghost pipe nodes and "));
    }

    @Test
    void debugStickReportsTheSlotsOfTheBlockItIsUsedOn() {
        ServerLevel level = ServerHost.server.overworld();
        ServerHost.runCommand(player, "setblock 6002 0 0 minecraft:chest");
        ((ChestBlockEntity) level.getBlockEntity(new BlockPos(6002, 0, 0))).setItem(1, new ItemStack(Items.DIAMOND, 3));
        ServerHost.runCommand(player, "give 1 simplelogistics:inventory_debug_stick");
        // Cleared so the stick's header is the first message.
        player.getReceivedMessages().clear();
        ServerHost.runCommand(player, "use 6002 0 0 up");
        List<String> lines = player.getReceivedMessages().stream().map(Component::getString).toList();
        // Section-sign formatting codes stay in the strings; the messages at indexes 1 and 3 are
        // not checked.
        assertEquals("§6--- Inventory Debug: 6002, 0, 0 ---", lines.get(0));
        assertEquals("§eTotal Slots: §f27", lines.get(2));
        // Slot 1 holds the 3 diamonds set above; the capacity may be any number, and the text in
        // parentheses anything non-empty.
        assertTrue(lines.get(4).matches("§7\\[1] Cap: \\d+ \\| Items: 3 \\(.+\\)"), lines.get(4));

        player.getReceivedMessages().clear();
        // Nothing was placed at 6004, 0, 0, so the stick finds no item handler and sends exactly
        // one error line.
        ServerHost.runCommand(player, "use 6004 0 0 up");
        assertEquals(List.of("§c[Debug] No IItemHandler detected on this face."),
                player.getReceivedMessages().stream().map(Component::getString).toList());
    }

    /** The text the registered debug overlay layer draws in one frame. */
    private static List<String> overlayLines() {
        List<String> lines = new ArrayList<>();
        // Records each string instead of drawing it, and returns x because no text width is
        // measured.
        GuiGraphics graphics = new GuiGraphics(ClientHost.minecraft, ClientHost.minecraft.renderBuffers().bufferSource()) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                lines.add(text);
                return x;
            }
        };
        // Finds the layer registered under HUD_DEBUG_OVERLAY, and orElseThrow fails the test if
        // there is none. It then renders one frame with the client timer.
        ClientHost.GUI_LAYERS.stream().filter(l -> l.id().equals(DebugOverlay.HUD_DEBUG_OVERLAY)).findFirst().orElseThrow()
                .layer().render(graphics, ClientHost.minecraft.getTimer());
        return lines;
    }
}
