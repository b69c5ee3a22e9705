/*
 * Checks that speed upgrades go into an excavator both by shift-clicking in its menu and by using
 * the item on the machine. It also checks that a third upgrade of another tier takes the first
 * one's place and comes back to the player. The upgrades must shorten the excavator's work time to
 * the recipe's ticks divided by 6. The test lays a stone floor, places the excavator with
 * commands, then counts ticks until the first output appears.
 */
package com.zenlatec.simplelogistics.content.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.mining.AbstractDrillMenu;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class SpeedUpgradeTest {

    @Test
    void upgradesShiftClickedOrUsedOnTheExcavatorSwapPastTwoAndSpeedItUp() {
        ServerPlayer player = TestHost.player("Upgrader");
        ServerLevel level = player.serverLevel();
        BlockPos base = new BlockPos(2500, 63, 0);
        // A 17 by 17 stone floor at y 63 around the base, with the excavator placed on top of it
        // at y 64.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) level.setBlock(base.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        player.getInventory().selected = 0;
        // Slot 0 is emptied so the excavator given next lands there and is the item used.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        ServerHost.runCommand(player, "give 1 simplelogistics:excavator");
        ServerHost.runCommand(player, "use 2500 63 0 up");
        ExcavatorBlockEntity excavator = (ExcavatorBlockEntity) level.getBlockEntity(base.above());

        // One goes in from the menu by a shift-click...
        ServerHost.runCommand(player, "give 1 simplelogistics:speed_upgrade_2");
        // With slot 1 selected, using the machine opens its menu instead of putting in the upgrade
        // held in slot 0.
        ServerHost.runCommand(player, "select 1");
        ServerHost.runCommand(player, "use 2500 64 0 up");
        ServerHost.runCommand(player, "select 0");
        AbstractDrillMenu menu = assertInstanceOf(AbstractDrillMenu.class, player.containerMenu);
        shiftClick(player, ModItems.SPEED_UPGRADE_2.get());
        player.closeContainer();
        // ...one by using it on the machine; with two in, a third of another tier takes the first one's place.
        for (String upgrade : new String[] {"speed_upgrade_2", "speed_upgrade_3"}) {
            // Slot 0 is cleared before each give, so the upgrade used is the one just given, and
            // after the loop slot 0 holds whatever the machine handed back.
            player.getInventory().setItem(0, ItemStack.EMPTY);
            ServerHost.runCommand(player, "give 1 simplelogistics:" + upgrade);
            ServerHost.runCommand(player, "use 2500 64 0 up");
        }
        assertEquals(2, excavator.getSpeedUpgrades().size());
        assertEquals(6.0f, excavator.getSpeedUpgradeMultiplier());
        // The first tier 2 upgrade came back into slot 0 when the tier 3 one took its place.
        assertEquals(ModItems.SPEED_UPGRADE_2.get(), player.getInventory().getItem(0).getItem());

        int ticks = ModConfig.EXCAVATOR_BLOCKS.getRecipe(Blocks.STONE).ticks();
        // The menu's max progress is the recipe's ticks divided by 6 with integer division. For
        // example, 120 ticks would give 20.
        assertEquals(ticks / 6, menu.getMaxProgress());
        int t = 0;
        // Ticks until the first output lands in slot 0, capped at the unupgraded recipe time.
        while (excavator.getInventory().getStackInSlot(0).isEmpty() && t < ticks) {
            ServerHost.tick();
            t++;
        }
        // Equality shows the output appeared exactly at the shortened time.
        assertEquals(ticks / 6, t);
    }

    private static void shiftClick(ServerPlayer player, Item item) {
        // Quick-moves the first slot of the player's own inventory that holds the item. If no slot
        // holds it, nothing happens, and the counts asserted later show it.
        for (var slot : player.containerMenu.slots) {
            if (slot.container == player.getInventory() && slot.getItem().is(item)) {
                player.containerMenu.clicked(slot.index, 0, ClickType.QUICK_MOVE, player);
                return;
            }
        }
    }
}
