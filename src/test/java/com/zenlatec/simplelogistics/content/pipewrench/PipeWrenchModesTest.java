/*
 * Tests each pipe wrench mode as the local player. wrench() empties the inventory, hands over a
 * wrench and sets its mode through the payload the mode screen sends; each test then clicks blocks
 * with it. PLACE lays a pipe path between two chosen inventory faces only when the inventory holds
 * enough pipes. DELETE clears a box and spares some blocks, REMOVE_COVER gives a pipe's cover
 * back, and ROTATE_AUTOCRAFTER changes a face's rotation. A last test checks the reply to an
 * inventory check request, read from Network.SENT.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.Network;

import org.junit.jupiter.api.Test;

class PipeWrenchModesTest {

    /** The local player holds a wrench set to {@code mode} through the payload the mode screen sends. */
    private static ServerPlayer wrench(BlockPos at, WrenchMode mode) {
        TestHost.load();
        ServerPlayer player = PipeRig.localAt(at);
        // The whole main inventory is cleared, so later counts see only the items this test puts
        // in.
        java.util.Collections.fill(player.getInventory().items, ItemStack.EMPTY);
        PipeRig.hold(player, new ItemStack(ModItems.PIPE_WRENCH.get()));
        PipeRig.send(at, new SetWrenchModePayload(mode.name()));
        // The mode is stored on the held stack as a WRENCH_MODE data component that holds the
        // mode's name.
        assertEquals(mode.name(), player.getMainHandItem().get(ModDataComponents.WRENCH_MODE.get()));
        return player;
    }

    @Test
    void placeLaysAPipePathBetweenTwoInventoryFacesWhenThereArePipesEnough() {
        // b is four blocks south of a, which leaves three blocks between them for pipes.
        BlockPos a = new BlockPos(1000, 70, 600), b = a.relative(Direction.SOUTH, 4);
        PipeRig.chest(a);
        PipeRig.chest(b);
        ServerPlayer player = wrench(a, WrenchMode.PLACE);
        ServerLevel level = PipeRig.level();
        // Two pipes in slot 1, one short of the three the path needs.
        player.getInventory().items.set(1, new ItemStack(ModBlocks.OAK_PIPE.get(), 2));
        // The first click picks a's south face as the start, and the second targets b's north face
        // as the end.
        PipeRig.click(player, a, Direction.SOUTH);
        PipeRig.click(player, b, Direction.NORTH);
        // Three pipes are needed: nothing is laid and the first face stays chosen.
        assertFalse(level.getBlockState(a.south()).getBlock() instanceof PipeBlock);
        // After the failed attempt, the start is still stored as WRENCH_START_POS on the wrench.
        assertEquals(a, player.getMainHandItem().get(ModDataComponents.WRENCH_START_POS.get()));

        // With three pipes, one more click on b is enough, because the start is still stored.
        player.getInventory().items.set(1, new ItemStack(ModBlocks.OAK_PIPE.get(), 3));
        PipeRig.click(player, b, Direction.NORTH);
        for (int i = 1; i <= 3; i++) assertInstanceOf(PipeBlock.class, level.getBlockState(a.relative(Direction.SOUTH, i)).getBlock());
        // All three pipes are used up and the stored start is cleared.
        assertTrue(player.getInventory().items.get(1).isEmpty());
        assertNull(player.getMainHandItem().get(ModDataComponents.WRENCH_START_POS.get()));
        // The start face becomes an extract arm and the end face an insert arm, so the path moves
        // items from a to b.
        assertEquals(PipeConnection.INVENTORY_EXTRACT, level.getBlockState(a.south()).getValue(PipeBlock.NORTH));
        assertEquals(PipeConnection.INVENTORY_INSERT, level.getBlockState(b.north()).getValue(PipeBlock.SOUTH));
        PipeRig.chestAt(a).setItem(0, new ItemStack(Items.COAL, 1));
        PipeRig.tick(60);
        assertEquals(1, PipeRig.count(b));
    }

    @Test
    void deleteClearsTheModsBlocksInABoxAndSparesOresAndOthersBlocks() {
        BlockPos corner = new BlockPos(1000, 70, 620);
        // A 2 by 2 layout on one layer: corner and pipe in one row, with ore and the chest south
        // of them.
        BlockPos pipe = corner.east(), ore = corner.south(), other = corner.east().south();
        ServerLevel level = PipeRig.level();
        level.setBlock(corner, ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        level.setBlock(pipe, ModBlocks.COPPER_PIPE.get().defaultBlockState(), 3);
        level.setBlock(ore, ModBlocks.SULFUR_ORE.get().defaultBlockState(), 3);
        level.setBlock(other, Blocks.CHEST.defaultBlockState(), 3);
        BlockPos turret = corner.above();
        level.setBlock(turret, ModBlocks.TURRET.get().defaultBlockState(), 3);
        ((OwnedBlockEntity) level.getBlockEntity(turret)).setOwner(java.util.UUID.randomUUID());   // someone else's
        ServerPlayer player = wrench(corner, WrenchMode.DELETE);
        // The two clicks mark the box corners: corner itself, and the block above other. The box
        // therefore spans both layers and takes in the turret above corner.
        PipeRig.click(player, corner, Direction.UP);
        PipeRig.click(player, other.above(), Direction.UP);
        // Both pipes are gone, while the turret with another owner, the ore and the chest all
        // stay.
        assertTrue(level.getBlockState(corner).isAir());
        assertSame(ModBlocks.TURRET.get(), level.getBlockState(turret).getBlock());
        assertTrue(level.getBlockState(pipe).isAir());
        assertSame(ModBlocks.SULFUR_ORE.get(), level.getBlockState(ore).getBlock());
        assertSame(Blocks.CHEST, level.getBlockState(other).getBlock());
        // The removed oak pipe and copper pipe come back as two stacks in the emptied inventory.
        assertEquals(2, player.getInventory().items.stream().filter(s -> s.getItem() == ModBlocks.OAK_PIPE.get().asItem()
                || s.getItem() == ModBlocks.COPPER_PIPE.get().asItem()).count());
    }

    @Test
    void removeCoverGivesTheCoverBack() {
        BlockPos pipe = new BlockPos(1000, 70, 640);
        ServerLevel level = PipeRig.level();
        level.setBlock(pipe, ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        ServerPlayer player = wrench(pipe, WrenchMode.REMOVE_COVER);
        // The wrench stack is set aside while the player puts on a sulfur ore cover, then handed
        // back.
        ItemStack held = player.getMainHandItem();
        PipeRig.hold(player, new ItemStack(ModBlocks.SULFUR_ORE.get()));
        PipeRig.click(player, pipe, Direction.UP);
        assertNotNull(((PipeBlockEntity) level.getBlockEntity(pipe)).getCoverBlock());
        PipeRig.hold(player, held);
        PipeRig.click(player, pipe, Direction.UP);
        assertNull(((PipeBlockEntity) level.getBlockEntity(pipe)).getCoverBlock());
        // The cover comes back as an item in the inventory.
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(ModBlocks.SULFUR_ORE.get().asItem())));
    }

    @Test
    void rotateAutocrafterTurnsTheClickedFace() {
        BlockPos crafter = new BlockPos(1000, 70, 660);
        PipeRig.level().setBlock(crafter, ModBlocks.AUTOCRAFTER_1.get().defaultBlockState(), 3);
        ServerPlayer player = wrench(crafter, WrenchMode.ROTATE_AUTOCRAFTER);
        AutocrafterBlockEntity be = (AutocrafterBlockEntity) PipeRig.level().getBlockEntity(crafter);
        PipeRig.click(player, crafter, Direction.UP);
        // Only that the rotation changed is checked, not by how much.
        float first = be.getFaceRotation(Direction.UP);
        PipeRig.click(player, crafter, Direction.UP);
        assertNotEquals(first, be.getFaceRotation(Direction.UP));
    }

    @Test
    void theInventoryCheckSaysWhetherAFaceHasAnInventory() {
        BlockPos chest = new BlockPos(1000, 70, 680);
        PipeRig.chest(chest);
        // Asks whether the chest's UP face is an inventory; the answer is the latest
        // SyncInventoryCheckPayload sent.
        PipeRig.send(chest, new RequestInventoryCheckPayload(chest, Direction.UP));
        assertTrue(lastCheck().isInventory());
        // The block above the chest holds no inventory, so the same request answers false.
        PipeRig.send(chest, new RequestInventoryCheckPayload(chest.above(), Direction.UP));
        assertFalse(lastCheck().isInventory());
    }

    /**
     * Scans Network.SENT newest first for the latest inventory check reply, and fails the test if
     * there is none.
     */
    private static SyncInventoryCheckPayload lastCheck() {
        for (int i = Network.SENT.size() - 1; i >= 0; i--) {
            if (Network.SENT.get(i).payload() instanceof SyncInventoryCheckPayload check) return check;
        }
        throw new AssertionError("no inventory check answer");
    }
}
