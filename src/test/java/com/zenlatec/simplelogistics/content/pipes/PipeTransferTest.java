/*
 * Drives one full item transfer on the test server. Two chests stand three blocks apart, two oak
 * pipes are placed between them by simulated right clicks, and the arm toward the far chest is
 * turned into an insert face. The server then ticks until the five diamonds arrive in the far
 * chest. The checks after placement show how a placed pipe picks its arm types from its
 * neighbours: the arm touching a chest extracts, and the arm touching the other pipe links as
 * PIPE.
 */
package com.zenlatec.simplelogistics.content.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class PipeTransferTest {

    @Test
    void placedPipesConnectToChestsAndMoveItemsWhenTheyTick() {
        TestHost.load();
        // Starts a server only when none is running yet, so this test can run alone or after other
        // tests that left one up.
        if (ServerHost.server == null) ServerHost.start(Path.of("target/test-world"));
        ServerLevel level = ServerHost.server.overworld();
        ServerPlayer player = ServerHost.login("PipeTester");
        // to is three blocks east of from, which leaves exactly two air blocks between the chests,
        // one for each pipe.
        BlockPos from = new BlockPos(200, 70, 200), to = from.relative(Direction.EAST, 3);
        level.setBlock(from, Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(to, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(from)).setItem(0, new ItemStack(Items.DIAMOND, 5));

        // The player places two oak pipes against the chests' faces, as a right click does.
        player.getInventory().items.set(0, new ItemStack(ModBlocks.OAK_PIPE.get(), 2));
        // Each click targets a chest's face, so the pipe lands in the block beside that face: east
        // of from, and west of to.
        click(player, level, from, Direction.EAST);
        click(player, level, to, Direction.WEST);
        BlockPos pipe1 = from.east(), pipe2 = to.west();
        assertEquals(PipeConnection.INVENTORY_EXTRACT, level.getBlockState(pipe1).getValue(PipeBlock.WEST));
        assertEquals(PipeConnection.PIPE, level.getBlockState(pipe1).getValue(PipeBlock.EAST));
        assertEquals(PipeConnection.PIPE, level.getBlockState(pipe2).getValue(PipeBlock.WEST));
        // Two placements from a stack of two leave slot 0 empty, which shows that each click used
        // up one pipe.
        assertTrue(player.getInventory().items.get(0).isEmpty());

        // With an empty hand, a click on the arm toward the second chest makes it an insert face.
        click(player, level, pipe2, Direction.EAST);
        assertEquals(PipeConnection.INVENTORY_INSERT, level.getBlockState(pipe2).getValue(PipeBlock.EAST));

        // 400 ticks is the time allowed for five diamonds to cross. Summing slots 0 and 1 lets the
        // test pass whichever of the first two slots the diamonds land in.
        PipeRig.tick(400);
        assertEquals(5, ((ChestBlockEntity) level.getBlockEntity(to)).getItem(0).getCount()
                + ((ChestBlockEntity) level.getBlockEntity(to)).getItem(1).getCount());
    }

    /**
     * Simulates a right click with the main-hand item. The hit point sits 0.45 block from the
     * block's centre toward face, just inside its surface. For EAST on (200,70,200), the point is
     * (200.95, 70.5, 200.5).
     */
    private static void click(ServerPlayer player, ServerLevel level, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.45, face.getStepY() * 0.45, face.getStepZ() * 0.45);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }
}
