/*
 * Checks that an autocrafter placed in the server world sets its POWERED state when a redstone
 * block appears directly above it and clears it once that block is removed, then ticks the server
 * once with the autocrafter in place.
 */
package com.zenlatec.simplelogistics.content.autocrafter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class AutocrafterRedstoneTest {

    @Test
    void redstoneBlockBesideItPowersItThroughItsNeighborChanged() {
        TestHost.load();
        // Starts a server only when none is running yet, so a run can share one world under
        // target/test-world with tests that started it earlier.
        if (ServerHost.server == null) ServerHost.start(Path.of("target/test-world"));
        ServerLevel level = ServerHost.server.overworld();
        BlockPos pos = new BlockPos(100, 70, 100);

        // Flag 3 on setBlock both updates neighbours and sends the change to clients; the
        // neighbour update from the redstone block set next is what must reach the autocrafter and
        // flip POWERED.
        level.setBlock(pos, ModBlocks.AUTOCRAFTER_1.get().defaultBlockState(), 3);
        assertFalse(level.getBlockState(pos).getValue(AutocrafterBlock.POWERED));
        level.setBlock(pos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(level.getBlockState(pos).getValue(AutocrafterBlock.POWERED));
        level.removeBlock(pos.above(), false);
        assertFalse(level.getBlockState(pos).getValue(AutocrafterBlock.POWERED));
        // Ticking a powered or unpowered autocrafter runs its own ticker without trouble.
        ServerHost.tick();
    }
}
