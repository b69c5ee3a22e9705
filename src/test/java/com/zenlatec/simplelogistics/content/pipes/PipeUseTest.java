/*
 * Checks what a right click on an existing pipe does, depending on what the player holds. An empty
 * hand on an inventory arm toggles it between insert and extract. A pipe of another tier replaces
 * the block while keeping its arm settings. A block item is put on as a cover, and breaking the
 * pipe takes only that cover off. Each test builds at its own z coordinate in the shared level,
 * and item movement is checked by ticking PipeRig and counting the target chest.
 */
package com.zenlatec.simplelogistics.content.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.CopperPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PipeUseTest {

    @Test
    void clickingAnInventoryArmFlipsItBetweenInsertAndExtract() {
        ServerPlayer player = TestHost.player("PipeUser");
        ServerLevel level = PipeRig.level();
        BlockPos source = new BlockPos(1000, 70, 400);
        // line lays one pipe from source toward EAST and returns the chest at the far end. The
        // next assert shows that this pipe's east arm starts out inserting.
        BlockPos target = PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 1);
        BlockPos pipe = source.east();
        assertEquals(PipeConnection.INVENTORY_INSERT, level.getBlockState(pipe).getValue(PipeBlock.EAST));
        // A click on the east arm flips INVENTORY_INSERT to INVENTORY_EXTRACT, and a second click
        // flips it back, so the toggle cycles between two states.
        PipeRig.click(player, pipe, Direction.EAST);
        assertEquals(PipeConnection.INVENTORY_EXTRACT, level.getBlockState(pipe).getValue(PipeBlock.EAST));
        // Now both faces extract: nothing moves either way.
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 2));
        // With both arms extracting there is no insert face, so 60 ticks move neither of the two
        // coal.
        PipeRig.tick(60);
        assertEquals(0, PipeRig.count(target));
        PipeRig.click(player, pipe, Direction.EAST);
        assertEquals(PipeConnection.INVENTORY_INSERT, level.getBlockState(pipe).getValue(PipeBlock.EAST));
        // The block entity is checked as well as the block state, so the toggle must update both
        // the state property and the entity's face data.
        assertTrue(((PipeBlockEntity) level.getBlockEntity(pipe)).isInsertFace(Direction.EAST));
        PipeRig.tick(60);
        // Once the insert face is back, the same 60 ticks carry both coal across.
        assertEquals(2, PipeRig.count(target));
    }

    @Test
    void anotherTiersPipeSwapsInPlaceKeepingTheFaces() {
        ServerPlayer player = TestHost.player("PipeUser");
        ServerLevel level = PipeRig.level();
        BlockPos source = new BlockPos(1000, 70, 410);
        // With two oak pipes, last is the pipe touching the target chest, and its east arm is the
        // insert face the swap must keep.
        BlockPos target = PipeRig.line(player, ModBlocks.OAK_PIPE.get(), source, Direction.EAST, 2);
        BlockPos last = source.relative(Direction.EAST, 2);
        PipeRig.hold(player, new ItemStack(ModBlocks.COPPER_PIPE.get(), 2));
        // The click lands on the UP face, yet the EAST arm's insert setting survives the swap.
        PipeRig.click(player, last, Direction.UP);
        assertSame(ModBlocks.COPPER_PIPE.get(), level.getBlockState(last).getBlock());
        assertInstanceOf(CopperPipeBlockEntity.class, level.getBlockEntity(last));
        assertEquals(PipeConnection.INVENTORY_INSERT, level.getBlockState(last).getValue(PipeBlock.EAST));
        // One of the two copper pipes is spent, and the replaced oak pipe is handed back to the
        // player's inventory.
        assertEquals(1, player.getInventory().items.get(0).getCount());
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(ModBlocks.OAK_PIPE.get().asItem())));
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.COAL, 1));
        PipeRig.tick(60);
        // The swapped-in copper pipe still carries coal, so the new block entity is still part of
        // a working path.
        assertEquals(1, PipeRig.count(target));
    }

    @Test
    void aCoverGoesOnAndComesOffByBreaking() {
        ServerPlayer player = TestHost.player("PipeUser");
        ServerLevel level = PipeRig.level();
        BlockPos pipe = new BlockPos(1000, 70, 420);
        // The pipe stands alone with no neighbours, so only the cover behaviour is exercised.
        level.setBlock(pipe, ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        PipeRig.hold(player, new ItemStack(ModBlocks.SULFUR_ORE.get(), 3));
        PipeRig.click(player, pipe, Direction.UP);
        PipeBlockEntity be = (PipeBlockEntity) level.getBlockEntity(pipe);
        // The cover is stored on the block entity, and HAS_COVER on the block state mirrors it;
        // both are checked. One sulfur ore out of three is used up.
        assertSame(ModBlocks.SULFUR_ORE.get(), be.getCoverBlock().getBlock());
        assertTrue(level.getBlockState(pipe).getValue(PipeBlock.HAS_COVER));
        assertEquals(2, player.getInventory().items.get(0).getCount());

        // Breaking a covered pipe takes off only the cover.
        player.gameMode.destroyBlock(pipe);
        // After destroyBlock the block is still a pipe: the cover is gone, the entity's cover is
        // null, and the flag is false again.
        assertInstanceOf(PipeBlock.class, level.getBlockState(pipe).getBlock());
        assertNull(((PipeBlockEntity) level.getBlockEntity(pipe)).getCoverBlock());
        assertEquals(false, level.getBlockState(pipe).getValue(PipeBlock.HAS_COVER));
    }
}
