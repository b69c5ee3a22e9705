/*
 * Exercises the drill on a running test server. Blocks and surface ores are set directly, the
 * drill is placed and upgraded through player commands, and progress is measured by ticking the
 * server and reading the drill's output slot 0. The first test follows one drill through a plain
 * cycle, a speed-upgraded cycle, a full output slot and extraction through its side capability.
 * The second checks the machine state the drill reports as ore appears beside it and its base is
 * removed. Each test works at its own x coordinate, so the blocks one test places never reach the
 * other's.
 */
package com.zenlatec.simplelogistics.content.mining.drill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.mining.AbstractDrillMenu;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBaseType;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class DrillTest {

    /** Places the block item held by the player on top of the block below pos, as a right click does. */
    static void placeAs(ServerPlayer player, String item, BlockPos pos) {
        // Selecting slot 0 and emptying it first makes the given item the held one, so the use
        // command places that item and not whatever was held before.
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, ItemStack.EMPTY);
        ServerHost.runCommand(player, "give 1 " + item);
        // The click goes to the top face of the block below pos, so the placed block lands at pos
        // itself; for pos y 64 the command clicks y 63.
        ServerHost.runCommand(player, "use " + pos.getX() + " " + (pos.getY() - 1) + " " + pos.getZ() + " up");
    }

    /**
     * Sets a surface ore on a stone base and then its amount, and returns pos so a caller can keep
     * it. The cast relies on the surface ore block having put a SurfaceOreBlockEntity at pos.
     */
    static BlockPos ore(ServerLevel level, BlockPos pos, SurfaceOreType type, int amount) {
        level.setBlock(pos, ModBlocks.SURFACE_ORE.get().defaultBlockState().setValue(SurfaceOreBlock.ORE_TYPE, type)
                .setValue(SurfaceOreBlock.BASE_TYPE, SurfaceOreBaseType.STONE), 3);
        ((SurfaceOreBlockEntity) level.getBlockEntity(pos)).setOreAmount(amount);
        return pos;
    }

    /**
     * Counts from the first tick and returns the tick at which slot 0 first holds at least count
     * items, or -1 after 2000 ticks. Items already in the slot count too, so a second cycle is
     * timed by asking for 2.
     */
    private static int ticksUntilOutput(DrillBlockEntity drill, int count) {
        for (int t = 1; t <= 2000; t++) {
            ServerHost.tick();
            if (drill.getInventory().getStackInSlot(0).getCount() >= count) return t;
        }
        return -1;
    }

    @Test
    void drillMinesTheOreBesideItFasterWithUpgradesUntilItsOutputIsFull() {
        ServerPlayer player = TestHost.player("Miner");
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(4000, 64, 0);
        // A 3 by 3 stone floor one block down gives the drill and the ore east of it, at offset
        // (1, -1, 0), solid ground.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.setBlock(pos.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        BlockPos ore = ore(level, pos.east(), SurfaceOreType.NETHER_GOLD, 10);
        // The player stays within reach, or the drill's menu closes.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);

        placeAs(player, "simplelogistics:drill", pos);
        DrillBlockEntity drill = assertInstanceOf(DrillBlockEntity.class, level.getBlockEntity(pos));
        // Timing starts right after placement, so a plain cycle must equal the ore type's base
        // mining ticks exactly.
        int plain = ticksUntilOutput(drill, 1);
        assertEquals(SurfaceOreType.NETHER_GOLD.getBaseMiningTicks(), plain);
        assertEquals(new ItemStack(Items.GOLD_NUGGET).getItem(), drill.getInventory().getStackInSlot(0).getItem());
        // One mined unit takes one from the ore, so its amount goes from 10 to 9.
        assertEquals(9, ((SurfaceOreBlockEntity) level.getBlockEntity(ore)).getOreAmount());

        // A speed upgrade used on the drill goes into its upgrade slot and shortens the cycle.
        ServerHost.runCommand(player, "give 1 simplelogistics:speed_upgrade_2");
        ServerHost.runCommand(player, "use 4000 64 0 up");
        // With the upgrade in hand, the use puts it into the drill's upgrade list instead of
        // opening the menu.
        assertEquals(1, drill.getSpeedUpgrades().size());
        // The bound allows half the plain cycle plus two ticks of slack; if plain were 100, the
        // upgraded cycle would have to finish within 52 ticks.
        int faster = ticksUntilOutput(drill, 2);
        assertTrue(faster > 0 && faster <= plain / 2 + 2, "upgraded cycle took " + faster);
        ServerHost.tick();
        // One tick after the second nugget, the drill has already started its next cycle.
        assertTrue(drill.isMining());
        // This time the use opens the drill's menu, and its state 0 is read while the drill is
        // running.
        ServerHost.runCommand(player, "use 4000 64 0 up");
        assertInstanceOf(AbstractDrillMenu.class, player.containerMenu);
        assertEquals(0, ((AbstractDrillMenu) player.containerMenu).getState());

        // Full output: the next unit waits, the drill stops and says so; the ore keeps its amount.
        drill.getInventory().setStackInSlot(0, new ItemStack(Items.GOLD_NUGGET, 64));
        // Slot 0 was just set to a full stack of 64 nuggets, so the next unit has nowhere to go.
        int left = ((SurfaceOreBlockEntity) level.getBlockEntity(ore)).getOreAmount();
        for (int t = 0; t < 300; t++) ServerHost.tick();
        assertEquals(3, ((AbstractDrillMenu) player.containerMenu).getState());
        // Within the first 300 ticks the ore drops by exactly one, the unit in progress, and the
        // menu reports state 3.
        assertEquals(left - 1, ((SurfaceOreBlockEntity) level.getBlockEntity(ore)).getOreAmount());
        for (int t = 0; t < 300; t++) ServerHost.tick();
        // Another 300 ticks leave the amount unchanged, so a drill with a full output takes
        // nothing more from the ore.
        assertEquals(left - 1, ((SurfaceOreBlockEntity) level.getBlockEntity(ore)).getOreAmount());

        // Pipes and hoppers take from the sides but reach nothing from below.
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN));
        // The north side is one of the sides the drill offers, unlike the bottom, which was
        // checked just above.
        IItemHandler side = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH);
        assertNotNull(side);
        // Taking all 64 frees slot 0, and one tick later the menu is back to state 0.
        assertEquals(64, side.extractItem(0, 64, false).getCount());
        ServerHost.tick();
        assertEquals(0, ((AbstractDrillMenu) player.containerMenu).getState());
        player.closeContainer();
    }

    @Test
    void drillWithoutSolidBaseOrOreShowsWhy() {
        ServerPlayer player = TestHost.player("Miner");
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(4010, 64, 0);
        // Only the single block below pos is stone, so there is solid ground but no ore next to
        // the drill.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        placeAs(player, "simplelogistics:drill", pos);
        DrillBlockEntity drill = (DrillBlockEntity) level.getBlockEntity(pos);
        ServerHost.tick();
        // With no ore beside the drill, it reports state 1 after a tick.
        assertEquals(1, drill.getMachineState());
        ore(level, pos.north(), SurfaceOreType.COAL, 5);
        ServerHost.tick();
        // An ore set north of the drill brings the state to 0 after one tick.
        assertEquals(0, drill.getMachineState());
        level.removeBlock(pos.below(), false);
        // The state is read with no tick in between, so the change to 2 must show as soon as the
        // block below is gone.
        assertEquals(2, drill.getMachineState());
    }
}
