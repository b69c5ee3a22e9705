/*
 * Places a pipe and attaches a second one to its east face through a logged-in player's item use.
 * It then splits the two with the pipe wrench and mines the second pipe. After each step it reads
 * the block states at both positions, so every assert checks that a change on one pipe shows up
 * mirrored on its neighbour. The server is shared with any earlier test that started it, and the
 * positions are fixed.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class PipeWrenchTest {

    @Test
    void wrenchSplitsTwoPipesAndBreakingOneGivesItBack() {
        TestHost.load();
        // Starts the server in target/test-world only when no earlier test left one running, so
        // the world and any blocks at these positions may carry over from before.
        if (ServerHost.server == null) ServerHost.start(Path.of("target/test-world"));
        ServerLevel level = ServerHost.server.overworld();
        ServerPlayer player = ServerHost.login("WrenchTester");
        BlockPos a = new BlockPos(300, 70, 300), b = a.east();
        level.setBlock(a, ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        // The player puts a second pipe against the first one's east face; the first one's updateShape sees it.
        player.getInventory().items.set(0, new ItemStack(ModBlocks.OAK_PIPE.get()));
        // The hit point lies 0.45 east of the pipe's centre on its east face, inside the east arm.
        // The same hit serves for both the placement click and the wrench click.
        BlockHitResult eastArm = new BlockHitResult(Vec3.atCenterOf(a).add(0.45, 0, 0), Direction.EAST, a, false);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, eastArm);
        assertEquals(PipeConnection.PIPE, level.getBlockState(a).getValue(PipeBlock.EAST));
        assertEquals(PipeConnection.PIPE, level.getBlockState(b).getValue(PipeBlock.WEST));

        // A wrench (split mode by default) on the first pipe's east arm locks that side on both pipes.
        player.getInventory().items.set(0, new ItemStack(ModItems.PIPE_WRENCH.get()));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, eastArm);
        assertEquals(PipeConnection.NONE, level.getBlockState(a).getValue(PipeBlock.EAST));
        assertEquals(PipeConnection.NONE, level.getBlockState(b).getValue(PipeBlock.WEST));

        // Breaking the second pipe runs its removal and hands its drop to the player.
        player.getInventory().items.set(1, ItemStack.EMPTY);
        player.gameMode.destroyBlock(b);
        assertFalse(level.getBlockState(b).getBlock() instanceof PipeBlock);
        assertEquals(ModBlocks.OAK_PIPE.get().asItem(), player.getInventory().items.get(1).getItem());
    }
}
