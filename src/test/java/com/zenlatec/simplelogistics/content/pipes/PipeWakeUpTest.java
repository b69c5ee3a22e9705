/*
 * Covers extract faces whose source was empty at first: items added later must still be moved. A
 * chest is filled after the pipes have had time to go quiet. An excavator source must end up
 * listed in PipeNetwork.getUntrustedInventories() and still be emptied once items appear in it.
 */
package com.zenlatec.simplelogistics.content.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PipeWakeUpTest {

    /** A chest's change reaches the pipe network, so an extract face that went idle on an empty chest wakes up. */
    @Test
    void itemPutIntoAnIdleSourceIsStillMoved() {
        ServerPlayer player = TestHost.player("PipeWaker");
        BlockPos source = new BlockPos(1000, 70, 100);
        BlockPos target = PipeRig.line(player, ModBlocks.COPPER_PIPE.get(), source, Direction.EAST, 2);
        // 100 ticks with an empty chest give the extract face time to go idle before anything is
        // added.
        PipeRig.tick(100);
        // The coal goes into slot 3 rather than slot 0, and all four pieces still arrive within 60
        // ticks.
        PipeRig.chestAt(source).setItem(3, new ItemStack(Items.COAL, 4));
        PipeRig.tick(60);
        assertEquals(4, PipeRig.count(target));
    }

    /** The excavator is not a trusted inventory: the idle face's source is polled (hashing its stacks through the mixin). */
    @Test
    void anUntrustedSourceIsPolledAndStillEmptied() {
        ServerPlayer player = TestHost.player("PipeWaker");
        BlockPos source = new BlockPos(1000, 70, 110);
        BlockPos target = source.relative(Direction.EAST, 3);
        PipeRig.chest(target);
        // Pipes are laid from the target chest westward to source.east(). The excavator is set
        // afterwards at source, three blocks west of the target.
        PipeRig.pipes(player, ModBlocks.COPPER_PIPE.get(), target, Direction.WEST, 2);
        PipeRig.level().setBlock(source, ModBlocks.EXCAVATOR.get().defaultBlockState(), 3);
        PipeRig.hold(player, ItemStack.EMPTY);
        // An empty-hand click on the arm that faces the target chest sets up the receiving end.
        PipeRig.click(player, target.west(), Direction.EAST);
        PipeRig.tick(100);
        // The excavator's position, paired with the level's dimension, must be in the untrusted
        // set after 100 ticks.
        assertTrue(PipeNetwork.getUntrustedInventories().contains(GlobalPos.of(PipeRig.level().dimension(), source)));

        ((ExcavatorBlockEntity) PipeRig.level().getBlockEntity(source)).getInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 3));
        PipeRig.tick(60);
        assertEquals(3, PipeRig.count(target));
    }
}
