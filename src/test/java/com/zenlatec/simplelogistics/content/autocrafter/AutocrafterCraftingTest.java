package com.zenlatec.simplelogistics.content.autocrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.client.AutocrafterScreen;
import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The autocrafter as its local player uses it: screen, target payload, ingredients through the capability, tiers, upgrades. */
class AutocrafterCraftingTest {
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void join() throws Exception {
        TestHost.load();
        ServerHost.start(Files.createTempDirectory("crafting-world"));
        player = ServerHost.login("Crafter");
        level = player.serverLevel();
    }

    @AfterEach
    void leave() {
        ServerHost.stop();
    }

    @Test
    void eachTierCraftsItsTargetFromInsertedIngredientsInItsTimeAndPausesOnRedstone() {
        BlockPos pos = player.blockPosition().offset(2, 0, 0);
        level.setBlock(pos, ModBlocks.AUTOCRAFTER_2.get().defaultBlockState(), Block.UPDATE_ALL);
        use(pos, ItemStack.EMPTY);
        ServerHost.tick();
        AutocrafterScreen screen = assertInstanceOf(AutocrafterScreen.class, ClientHost.minecraft.screen);
        PacketDistributor.sendToServer(new SetAutocrafterItemPayload(pos, new ItemStack(ModItems.IRON_GEAR.get())));
        ServerHost.tick();
        AutocrafterBlockEntity crafter = (AutocrafterBlockEntity) level.getBlockEntity(pos);
        assertSame(ModItems.IRON_GEAR.get(), crafter.getOutputItem().getItem());

        // Two ingots for a gear, through the item handler; the ingredient slots refuse other items.
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertEquals(1, handler.insertItem(0, new ItemStack(Items.GOLD_INGOT), false).getCount());
        assertTrue(handler.insertItem(0, new ItemStack(Items.IRON_INGOT, 2), false).isEmpty());
        // A tick to start, then tier 2 halves the recipe's 60 ticks.
        assertEquals(1 + 30, ticksUntilOutput(handler, 1));
        // The screen's menu on the client gets the machine's state and progress.
        AutocrafterMenu shown = (AutocrafterMenu) ClientHost.minecraft.player.containerMenu;
        assertEquals(AutocrafterBlockEntity.STATE_WORKING, shown.getCraftingState());
        assertEquals(30, shown.getMaxProgress());
        ClientHost.renderFrame();

        // Redstone pauses it, while a pipe from a chest brings the next two ingots; the second gear comes once the
        // signal is gone.
        level.setBlock(pos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos chest = pos.relative(Direction.WEST, 2);
        PipeRig.chest(chest);
        PipeRig.chestAt(chest).setItem(0, new ItemStack(Items.IRON_INGOT, 2));
        PipeRig.pipes(player, ModBlocks.OAK_PIPE.get(), chest, Direction.EAST, 1);
        PipeRig.hold(player, ItemStack.EMPTY);
        PipeRig.click(player, pos.west(), Direction.EAST);
        for (int i = 0; i < 400 && handler.getStackInSlot(0).getCount() < 2; i++) ServerHost.tick();
        assertEquals(2, handler.getStackInSlot(0).getCount());
        assertEquals(AutocrafterBlockEntity.STATE_REDSTONE_DISABLED, crafter.getCraftingState());
        assertEquals(1, handler.getStackInSlot(12).getCount());
        level.removeBlock(pos.above(), false);
        assertEquals(1 + 30, ticksUntilOutput(handler, 2));

        // The output comes out through the handler, which takes nothing from the ingredient slots.
        assertEquals(2, handler.extractItem(12, 64, false).getCount());
        assertTrue(handler.extractItem(0, 64, false).isEmpty());
    }

    @Test
    void speedUpgradesShiftClickedIntoItsMenuShortenTheTier3Time() {
        BlockPos pos = player.blockPosition().offset(-2, 0, 0);
        level.setBlock(pos, ModBlocks.AUTOCRAFTER_3.get().defaultBlockState(), Block.UPDATE_ALL);
        use(pos, ItemStack.EMPTY);
        ServerHost.tick();
        PacketDistributor.sendToServer(new SetAutocrafterItemPayload(pos, new ItemStack(ModBlocks.RADAR_MONITOR.get())));
        ServerHost.tick();
        // The upgrade tags (data) let speed upgrades into the upgrade slots; a third one does not fit.
        player.getInventory().add(new ItemStack(ModItems.SPEED_UPGRADE_3.get(), 3));
        for (int i = 0; i < 3; i++) shiftClick(ModItems.SPEED_UPGRADE_3.get());
        AutocrafterBlockEntity crafter = (AutocrafterBlockEntity) level.getBlockEntity(pos);
        assertEquals(9.0f, crafter.getSpeedUpgradeMultiplier());
        assertEquals(1, player.getInventory().items.stream().filter(s -> s.is(ModItems.SPEED_UPGRADE_3.get())).mapToInt(ItemStack::getCount).sum());

        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH);
        handler.insertItem(0, new ItemStack(Items.IRON_INGOT, 20), false);
        handler.insertItem(1, new ItemStack(ModItems.ELECTRONIC_CIRCUIT.get(), 30), false);
        // A tick to start, then 600 ticks, times 0.25 for tier 3, divided by 3 x 3.
        assertEquals(1 + 16, ticksUntilOutput(handler, 1));

        // One used on the machine during the next craft takes a tier-3 one's place and rescales that craft: 150 / 4.5.
        ServerHost.tick();
        use(pos, new ItemStack(ModItems.SPEED_UPGRADE_1.get()));
        assertEquals(4.5f, crafter.getSpeedUpgradeMultiplier());
        assertEquals(33, ((AutocrafterMenu) player.containerMenu).getMaxProgress());
    }

    @Test
    void aSaveFromBeforeTheExtraOutputSlotsKeepsItsItems() {
        BlockPos pos = player.blockPosition().offset(2, 0, 0);
        level.setBlock(pos, ModBlocks.AUTOCRAFTER_1.get().defaultBlockState(), 3);
        AutocrafterBlockEntity crafter = (AutocrafterBlockEntity) level.getBlockEntity(pos);
        crafter.getInventory().setStackInSlot(12, new ItemStack(Items.IRON_INGOT, 3));
        CompoundTag tag = crafter.saveWithoutMetadata(level.registryAccess());
        // Ingredients, output and upgrades: 17 slots, without the five extra outputs.
        tag.getCompound("inventory").putInt("Size", 17);

        crafter.loadWithComponents(tag, level.registryAccess());
        assertEquals(22, crafter.getInventory().getSlots());
        assertEquals(3, crafter.getInventory().getStackInSlot(12).getCount());
    }

    private void shiftClick(Item item) {
        for (var slot : player.containerMenu.slots) {
            if (slot.container == player.getInventory() && slot.getItem().is(item)) {
                player.containerMenu.clicked(slot.index, 0, ClickType.QUICK_MOVE, player);
                return;
            }
        }
    }

    /** Ticks the server until the output slot holds the count, giving the number of ticks since the last output. */
    private static int ticksUntilOutput(IItemHandler handler, int count) {
        for (int ticks = 1; ticks < 1000; ticks++) {
            ServerHost.tick();
            if (handler.getStackInSlot(12).getCount() >= count) return ticks;
        }
        throw new AssertionError("no output");
    }

    private void use(BlockPos pos, ItemStack held) {
        player.getInventory().setItem(player.getInventory().selected, held);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, hit);
    }
}
