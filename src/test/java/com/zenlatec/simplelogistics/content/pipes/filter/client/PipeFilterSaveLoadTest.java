/*
 * Drives the filter screen on the client through a full save and load round trip. An item picked
 * from the item list must show up in the server's WEST filter. Saving writes a JSON file under
 * savedfilters with the typed name. Loading that file on the EAST face must give a filter whose
 * saved tag equals the WEST one. The file is deleted in a finally block, so a failed run does not
 * leave it behind for the next.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.host.ClientHost;

import org.junit.jupiter.api.Test;

class PipeFilterSaveLoadTest {

    /** An item picked on the filter screen reaches the server; saved to disk from the screen, it loads back onto another face. */
    @Test
    void aFilterEditedOnTheScreenIsSavedToDiskAndLoadsOntoAnotherFace() throws Exception {
        BlockPos source = new BlockPos(1000, 70, 1160);
        ServerPlayer player = PipeRig.localAt(source);
        // One pipe between source and the chest east of it. The screens are opened on this pipe's
        // two arms.
        PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 1);
        BlockPos pipe = source.east();
        PipeBlockEntity be = (PipeBlockEntity) PipeRig.level().getBlockEntity(pipe);
        Path file = Path.of("savedfilters", "Pipes2RoundTrip.json");   // the client's game directory is the working directory
        try {
            PipeFilterScreen screen = open(player, pipe, Direction.WEST);
            ClientHost.click(screen.getGuiLeft() + 126, screen.getGuiTop() + 31, 0);    // add item: opens the item list
            // A frame is rendered after each overlay opens, before the next click aims at it.
            ClientHost.renderFrame();
            // The item list is centred on the screen. For a 142 by 120 panel its origin is half
            // the leftover width and height, and +16, +30 lands on the first entry.
            ClientHost.click((screen.width - 142) / 2 + 16, (screen.height - 120) / 2 + 30, 0);   // its first item
            PipeRig.tick(2);
            // filteredItems is read straight from the server's filter, so one entry means the pick
            // reached the server.
            assertEquals(1, be.getFilter(Direction.WEST).filteredItems.size());

            ClientHost.click(screen.getGuiLeft() - 7, screen.getGuiTop() + 123, 0);     // save: opens the naming overlay
            ClientHost.renderFrame();
            ClientHost.type("Pipes2 Round Trip");
            // The confirm button of the centred 130 by 60 naming overlay.
            ClientHost.click((screen.width - 130) / 2 + 29, (screen.height - 60) / 2 + 45, 0);
            // The file is read right after the click with no tick in between, so the save must be
            // written during the click itself.
            assertTrue(Files.readString(file).contains("\"name\": \"Pipes2 Round Trip\""));
            // Key code 256 is GLFW's Escape, which closes the screen.
            ClientHost.pressKey(256);
            PipeRig.tick(1);

            // The EAST face starts with no filter, so a filter there later can only come from the
            // load.
            assertNull(be.getFilter(Direction.EAST));
            screen = open(player, pipe, Direction.EAST);
            ClientHost.click(screen.getGuiLeft() - 7, screen.getGuiTop() + 142, 0);     // load: lists the saved files
            ClientHost.renderFrame();
            ClientHost.type("Pipes2 Round Trip");
            // Clicks the first row of the centred 176 by 118 file list, after the name has been
            // typed into it.
            ClientHost.click((screen.width - 176) / 2 + 27, (screen.height - 118) / 2 + 32, 0);   // the first row
            PipeRig.tick(2);
            PipeFilter saved = be.getFilter(Direction.WEST), loaded = be.getFilter(Direction.EAST);
            // The two filters are compared by their saved tags, not by object identity.
            assertEquals(saved.save(PipeRig.level().registryAccess()), loaded.save(PipeRig.level().registryAccess()));
            ClientHost.pressKey(256);
            PipeRig.tick(1);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /**
     * Opens the filter screen for one arm. The hand is emptied, sneak is held only during the
     * click, and one tick runs before the client's screen is checked.
     */
    private static PipeFilterScreen open(ServerPlayer player, BlockPos pipe, Direction face) {
        PipeRig.hold(player, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        PipeRig.click(player, pipe, face);
        player.setShiftKeyDown(false);
        PipeRig.tick(1);
        return assertInstanceOf(PipeFilterScreen.class, ClientHost.minecraft.screen);
    }
}
