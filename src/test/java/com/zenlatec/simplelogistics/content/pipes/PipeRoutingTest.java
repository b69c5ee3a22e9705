/*
 * Tests item routing through pipes that PipeRig builds by placing chests and clicking pipes into
 * place. Routing modes are switched by sending UpdatePipeFilterPayload, each with an action code
 * for one face of one pipe, and results are read as item counts in chests after a fixed number of
 * ticks. The tests cover round robin against nearest first, filtered targets taking priority,
 * redstone power stopping a pipe, and items in flight whose path breaks. Each test builds at its
 * own z coordinate so the set-ups never meet.
 */
package com.zenlatec.simplelogistics.content.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.filter.UpdatePipeFilterPayload;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class PipeRoutingTest {

    /** Source at x, pipes x+1..x+4, far chest at x+5, near chest north of the first pipe on an insert face. */
    private static BlockPos[] twoTargets(ServerPlayer player, BlockPos source) {
        // The near chest sits north of the first pipe, one pipe from the source, while the far
        // chest is past the fourth.
        BlockPos near = source.east().north();
        PipeRig.chest(near);
        BlockPos far = PipeRig.line(player, ModBlocks.COPPER_PIPE.get(), source, Direction.EAST, 4);
        // line leaves the hand empty, so this click on the first pipe's north arm turns it into an
        // insert face toward the near chest, as the assertion checks.
        PipeRig.click(player, source.east(), Direction.NORTH);
        assertEquals(PipeConnection.INVENTORY_INSERT, PipeRig.level().getBlockState(source.east()).getValue(com.zenlatec.simplelogistics.content.pipes.block.PipeBlock.NORTH));
        return new BlockPos[]{near, far};
    }

    /**
     * Sends the payload from next to the pipe, as PipeRig.send does, and runs one tick to apply
     * it.
     */
    private static void action(BlockPos pipe, Direction face, int action, ItemStack stack, String data) {
        PipeRig.send(pipe, new UpdatePipeFilterPayload(pipe, face, action, stack, data));
    }

    @Test
    void roundRobinSharesTheTargetsAndNearestFirstFillsTheClosest() {
        ServerPlayer player = TestHost.player("PipeRouter");
        BlockPos source = new BlockPos(1000, 70, 200);
        BlockPos[] t = twoTargets(player, source);
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 16));
        PipeRig.tick(120);
        // Under the default routing, 16 coal split evenly, 8 to each chest.
        assertEquals(8, PipeRig.count(t[0]));
        assertEquals(8, PipeRig.count(t[1]));

        // Nearest first (action 10 on the source face): everything goes to the near chest.
        action(source.east(), Direction.WEST, 10, ItemStack.EMPTY, "");
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 16));
        PipeRig.tick(120);
        // All 16 new coal go to the near chest, which rises from 8 to 24, while the far chest
        // stays at 8.
        assertEquals(24, PipeRig.count(t[0]));
        assertEquals(8, PipeRig.count(t[1]));
    }

    @Test
    void prioritizeFiltersSendsItemsToTheFilteredTargetFirst() {
        ServerPlayer player = TestHost.player("PipeRouter");
        BlockPos source = new BlockPos(1000, 70, 220);
        BlockPos[] t = twoTargets(player, source);
        // Four pipes east of the source is the last pipe, whose east face feeds the far chest.
        BlockPos lastPipe = source.relative(Direction.EAST, 4);
        action(lastPipe, Direction.EAST, 1, new ItemStack(Items.COAL), "");          // far face accepts coal
        action(source.east(), Direction.WEST, 10, ItemStack.EMPTY, "");             // nearest first
        action(source.east(), Direction.WEST, 11, ItemStack.EMPTY, "true");         // prioritize filters
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 8));
        PipeRig.chestAt(source).setItem(1, new ItemStack(Items.PAPER, 8));
        PipeRig.tick(150);
        // Coal goes to the far chest even with nearest first, because that face's filter accepts
        // coal and filtered targets come first.
        assertEquals(8, PipeRig.count(t[1]));
        assertEquals(Items.COAL, PipeRig.chestAt(t[1]).getItem(0).getItem());
        // Paper matches no filter, so it falls back to nearest first and ends in the near chest.
        assertEquals(8, PipeRig.count(t[0]));
        assertEquals(Items.PAPER, PipeRig.chestAt(t[0]).getItem(0).getItem());
    }

    @Test
    void aPoweredPipeNeitherExtractsNorDelivers() {
        ServerPlayer player = TestHost.player("PipeRouter");
        BlockPos source = new BlockPos(1000, 70, 240);
        BlockPos target = PipeRig.line(player, ModBlocks.COPPER_PIPE.get(), source, Direction.EAST, 3);
        // The blocks above the first pipe, which extracts from the source, and the last pipe,
        // which delivers to the target, are the two power spots.
        BlockPos extractorPower = source.east().above(), delivererPower = source.relative(Direction.EAST, 3).above();
        PipeRig.level().setBlock(extractorPower, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 4));
        PipeRig.tick(60);
        // While the first pipe is powered, all 4 coal stay in the source.
        assertEquals(4, PipeRig.count(source));

        PipeRig.level().setBlock(delivererPower, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        PipeRig.level().setBlock(extractorPower, Blocks.AIR.defaultBlockState(), 3);
        PipeRig.tick(60);
        // With only the last pipe powered, the source still holds all 4 and the target gets none.
        assertEquals(4, PipeRig.count(source));
        assertEquals(0, PipeRig.count(target));

        PipeRig.level().setBlock(delivererPower, Blocks.AIR.defaultBlockState(), 3);
        PipeRig.tick(60);
        // Once neither pipe is powered, all 4 coal arrive.
        assertEquals(4, PipeRig.count(target));
    }

    @Test
    void anItemWhosePathBreaksIsReroutedOrDropped() {
        ServerPlayer player = TestHost.player("PipeRouter");
        // Oak pipes are slow: the item is still in the second pipe when the fourth is broken.
        BlockPos source = new BlockPos(1000, 70, 260);
        // Five pipes put the target six blocks east of the source.
        BlockPos target = PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 5);
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 1));
        // Waits until the single coal has left the source, at most 100 ticks.
        PipeRig.until(() -> PipeRig.count(source) == 0, 100);
        // A new chest on the second pipe's insert face is the only target left once the path breaks.
        BlockPos side = source.relative(Direction.EAST, 2).north();
        // The new chest is north of the second pipe; the click below turns that arm into an insert
        // face.
        PipeRig.chest(side);
        PipeRig.hold(player, ItemStack.EMPTY);
        PipeRig.click(player, source.relative(Direction.EAST, 2), Direction.NORTH);
        // Breaking the fourth pipe cuts the way to the target, so the item in flight must turn
        // toward the side chest.
        player.gameMode.destroyBlock(source.relative(Direction.EAST, 4));
        PipeRig.tick(80);
        assertEquals(1, PipeRig.count(side));
        assertEquals(0, PipeRig.count(target));

    }

    @Test
    void anItemWithNoTargetLeftIsDropped() {
        ServerPlayer player = TestHost.player("PipeRouter");
        BlockPos source = new BlockPos(1000, 70, 280);
        BlockPos target = PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 5);
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.PAPER, 1));
        PipeRig.until(() -> PipeRig.count(source) == 0, 100);
        // Here no other insert face exists, so breaking the fourth pipe must leave the paper in
        // flight on the ground.
        player.gameMode.destroyBlock(source.relative(Direction.EAST, 4));
        PipeRig.tick(60);
        // Exactly one paper item entity within six blocks of the source shows the item was dropped
        // once and not duplicated.
        List<Entity> dropped = PipeRig.level().getEntities(null, new AABB(source).inflate(6),
                e -> e instanceof ItemEntity item && item.getItem().is(Items.PAPER));
        assertEquals(1, dropped.size());
        assertEquals(0, PipeRig.count(target));
    }
}
