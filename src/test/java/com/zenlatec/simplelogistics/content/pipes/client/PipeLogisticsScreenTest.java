/*
 * Runs the client screens end to end. A sneaking empty-hand click on a pipe arm opens the filter
 * screen, and a tab click opens the logistics screen. Two clicks on its controls must then show up
 * on the server's block entity as distribution mode 1 and filter priority on. Every click is a
 * pixel offset from the screen's GUI origin, so layout changes in either screen need these numbers
 * changed as well.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterScreen;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.host.ClientHost;

import org.junit.jupiter.api.Test;

class PipeLogisticsScreenTest {

    /** The logistics screen of an extract face sends the distribution settings that the server then keeps on that face. */
    @Test
    void theLogisticsScreenSetsNearestFirstAndFilterPriority() {
        BlockPos source = new BlockPos(1000, 70, 800);
        ServerPlayer player = PipeRig.localAt(source);
        PipeRig.chest(source);
        BlockPos pipe = PipeRig.pipes(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 1);
        PipeRig.hold(player, ItemStack.EMPTY);
        PipeRig.tick(2);

        // Shift is held only around the click that opens the filter screen, then released so later
        // clicks are plain ones.
        player.setShiftKeyDown(true);
        PipeRig.click(player, pipe, Direction.WEST);
        player.setShiftKeyDown(false);
        PipeRig.tick(1);
        PipeFilterScreen filter = assertInstanceOf(PipeFilterScreen.class, ClientHost.minecraft.screen);
        // This point is 38 pixels right of the panel's left edge and 9 above its top. It is the
        // spot clicked to move from the filter screen to the logistics screen.
        ClientHost.click(filter.getGuiLeft() + 38, filter.getGuiTop() - 9, 0);
        PipeLogisticsScreen screen = assertInstanceOf(PipeLogisticsScreen.class, ClientHost.minecraft.screen);

        // Each point is a widget's corner offset plus a step into it (13+10 and 49+10 here), so
        // the click lands inside the control rather than on its edge.
        ClientHost.click(screen.getGuiLeft() + 13 + 10, screen.getGuiTop() + 49 + 10, 0);   // nearest first
        // Ticking after each click lets that setting reach the server before the block entity is
        // read.
        PipeRig.tick(2);
        ClientHost.click(screen.getGuiLeft() + 18 + 8, screen.getGuiTop() + 74 + 8, 0);     // prioritize filters
        PipeRig.tick(2);
        PipeBlockEntity be = (PipeBlockEntity) PipeRig.level().getBlockEntity(pipe);
        // Mode 1 is the value the nearest-first button leaves, read on the WEST face the screens
        // were opened for.
        assertEquals(1, be.getDistributionMode(Direction.WEST));
        assertTrue(be.getPrioritizeFilters(Direction.WEST));
        screen.onClose();
    }
}
