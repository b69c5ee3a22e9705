/*
 * Checks the excavator on a running test server. A square layer of one block type is set under it,
 * it is placed through player commands, and its state and output slot are read after ticks. The
 * first test turns the scan debug view on only while placing, to count the markers the scan sends,
 * then digs one recipe cycle and breaks blocks until the deposit is too small. The second covers a
 * block that has no recipe and a deposit that is too small.
 */
package com.zenlatec.simplelogistics.content.mining.excavator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.DebugPackets;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class ExcavatorTest {

    /**
     * Empties and selects slot 0 so the given excavator is held, then clicks the top of the block
     * below pos so it lands at pos.
     */
    private static ExcavatorBlockEntity place(ServerPlayer player, BlockPos pos) {
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, ItemStack.EMPTY);
        ServerHost.runCommand(player, "give 1 simplelogistics:excavator");
        ServerHost.runCommand(player, "use " + pos.getX() + " " + (pos.getY() - 1) + " " + pos.getZ() + " up");
        return (ExcavatorBlockEntity) player.level().getBlockEntity(pos);
    }

    /**
     * Fills a square of side 2 times radius plus 1 at the centre's height; radius 8 gives 17 by
     * 17, and radius 2 gives 5 by 5, which is 25 blocks.
     */
    private static void layer(ServerLevel level, BlockPos centre, int radius, Block block) {
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) level.setBlock(centre.offset(x, 0, z), block.defaultBlockState(), 3);
    }

    @Test
    void excavatorOnALargeDepositDigsItsConfiguredDropAndShowsItsScan() {
        ServerPlayer player = TestHost.player("Digger");
        ServerLevel level = player.serverLevel();
        BlockPos base = new BlockPos(4200, 63, 0);
        layer(level, base, 8, Blocks.STONE); // 17 x 17 = 289 blocks, the default needs 256
        assertEquals(Blocks.COBBLESTONE.asItem(), ModConfig.EXCAVATOR_BLOCKS.getRecipe(Blocks.STONE).drop());

        ServerHost.runCommand(player, "simplelogistics debug showExcavatorScans true");
        // Clearing right before placement leaves only the markers this excavator's scan sends.
        DebugPackets.SENT_MARKERS.clear();
        ExcavatorBlockEntity excavator = place(player, base.above());
        ServerHost.runCommand(player, "simplelogistics debug showExcavatorScans false");
        // The scan marks each block it visits until the deposit is large enough.
        int marked = DebugPackets.SENT_MARKERS.size();
        // A count below 289 means the scan stopped before it had visited the whole layer.
        assertTrue(marked > 0 && marked < 289, "marked " + marked);
        assertTrue(DebugPackets.SENT_MARKERS.stream().allMatch(m -> level.getBlockState(m.pos()).is(Blocks.STONE)));
        assertEquals(0, excavator.getMachineState());

        // Waiting exactly the stone recipe's tick count yields one cobblestone in slot 0.
        int ticks = ModConfig.EXCAVATOR_BLOCKS.getRecipe(Blocks.STONE).ticks();
        for (int t = 0; t < ticks; t++) ServerHost.tick();
        assertEquals(Blocks.COBBLESTONE.asItem(), excavator.getInventory().getStackInSlot(0).getItem());
        assertEquals(1, excavator.getInventory().getStackInSlot(0).getCount());

        // Players breaking the deposit below the required size leave it scarce once the manager rescans.
        for (int i = 0; i < 40; i++) ServerHost.runCommand(player, "break " + (4192 + i % 17) + " 63 " + (i < 17 ? 8 : i < 34 ? 7 : 6));
        ServerHost.tick();
        // The 40 breaks cover all 17 blocks of row z 8, all 17 of row z 7 and 6 of row z 6, for x
        // from 4192 to 4208. That leaves 289 minus 40, which is 249 blocks, under the 256 needed,
        // and one tick is enough for the state to read 2.
        assertEquals(2, excavator.getMachineState());
        // The rescans ran with the debug view off: no new markers.
        assertEquals(marked, DebugPackets.SENT_MARKERS.size());
    }

    @Test
    void excavatorOnABlockWithoutEntryOrOnASmallDepositSaysWhy() {
        ServerPlayer player = TestHost.player("Digger");
        ServerLevel level = player.serverLevel();
        BlockPos small = new BlockPos(4240, 63, 0);
        layer(level, small, 2, Blocks.GRASS_BLOCK);
        // A 5 by 5 grass layer holds only 25 blocks, and the test expects state 2.
        assertEquals(2, place(player, small.above()).getMachineState());

        BlockPos none = new BlockPos(4250, 63, 0);
        // A single redstone block stands for a block with no excavator recipe, for which the test
        // expects state 1.
        level.setBlock(none, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(1, place(player, none.above()).getMachineState());
    }
}
