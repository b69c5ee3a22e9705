/*
 * Runs the drill and excavator against a server and a client in one process, with a fresh world
 * and one logged-in player for each test. The helpers put an item in slot 0 on both sides, place
 * blocks and open screens through the use command, and aim the player with look to read the
 * action-bar preview. One test watches a drill mine a prepared ore: its loop sound, its menu
 * values, and the loop ending once the ore is gone. The other checks the drill and excavator
 * previews on plain and unsuitable ground, then the excavator's screen.
 */
package com.zenlatec.simplelogistics.content.mining.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.mining.AbstractDrillMenu;
import com.zenlatec.simplelogistics.content.mining.drill.client.DrillScreen;
import com.zenlatec.simplelogistics.content.mining.excavator.client.ExcavatorScreen;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBaseType;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The drill and excavator on the client: the loop sound, the screens, the placement previews and HUD layers. */
class MiningClientTest {
    private static final int ESCAPE = 256;
    private ServerPlayer player;

    @BeforeEach
    void join() {
        TestHost.load();
        ServerHost.start(TestHost.freshWorld("mining-client-world"));
        player = ServerHost.login("DrillWatcher");
        // Plain ground around the spot: a generated surface ore patch nearby would feed the drills here.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-8, -1, -8), new BlockPos(8, -1, 8))) {
            if (player.level().getBlockState(pos).is(ModBlocks.SURFACE_ORE.get())) player.level().setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }

    @AfterEach
    void leave() {
        ServerHost.stop();
    }

    private void hold(String item) {
        player.getInventory().selected = 0;
        // Slot 0 is emptied first so the give command fills it and not some other slot.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        ServerHost.runCommand(player, "give 1 " + item);
        // The server's stack is copied into the client's slot 0 so that client code sees the same
        // held item straight away.
        ClientHost.minecraft.player.getInventory().setItem(0, player.getMainHandItem().copy());
    }

    private void place(String item, BlockPos pos) {
        hold(item);
        // The use is on the block below pos, on its top face, so the new block lands at pos.
        ServerHost.runCommand(player, "use " + pos.getX() + " " + (pos.getY() - 1) + " " + pos.getZ() + " up");
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) ServerHost.tick();
    }

    private <T> T openScreen(BlockPos pos, Class<T> kind) {
        // With an empty hand the use opens the machine instead of placing anything.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        ServerHost.runCommand(player, "use " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " up");
        ServerHost.tick();
        return assertInstanceOf(kind, ClientHost.minecraft.screen);
    }

    private String actionBar(BlockPos target) {
        // The player is aimed at the target, and one tick lets the client update its action-bar
        // message.
        ServerHost.runCommand(player, "look " + target.getX() + " " + target.getY() + " " + target.getZ() + " up");
        ServerHost.tick();
        return ((LocalPlayer) ClientHost.minecraft.player).overlayMessage.getString();
    }

    @Test
    void drillPlaysItsLoopWhileMiningAndShowsItsScreen() {
        ServerLevel level = player.serverLevel();
        BlockPos ore = new BlockPos(3, -1, 0);
        level.setBlock(ore, ModBlocks.SURFACE_ORE.get().defaultBlockState().setValue(SurfaceOreBlock.ORE_TYPE, SurfaceOreType.NETHER_GOLD)
                .setValue(SurfaceOreBlock.BASE_TYPE, SurfaceOreBaseType.GRASS), 3);
        ((SurfaceOreBlockEntity) level.getBlockEntity(ore)).setOreAmount(50);
        // The drill stands at (3, 0, 1), one block above the ore and one block south of it.
        BlockPos drill = ore.above().south();
        place("simplelogistics:drill", drill);
        ticks(5);

        List<DrillLoopSound> loops = ClientHost.minecraft.getSoundManager().getPlaying().stream()
                .filter(DrillLoopSound.class::isInstance).map(DrillLoopSound.class::cast).toList();
        // Exactly one loop sound is playing, so the drill starts no more than one loop.
        assertEquals(1, loops.size());
        assertTrue(ClientHost.minecraft.level.getBlockEntity(drill) instanceof com.zenlatec.simplelogistics.content.mining.drill.DrillBlockEntity be && be.isMining());

        DrillScreen screen = openScreen(drill, DrillScreen.class);
        ClientHost.renderFrame();
        AbstractDrillMenu menu = (AbstractDrillMenu) ClientHost.minecraft.player.containerMenu;
        assertEquals(0, menu.getState());
        // After 5 ticks some progress has been made, and the full progress equals NETHER_GOLD's
        // base mining ticks.
        assertTrue(menu.getProgress() > 0 && menu.getMaxProgress() == SurfaceOreType.NETHER_GOLD.getBaseMiningTicks());
        assertEquals(Items.GOLD_NUGGET, menu.getTargetItem().getItem());
        ClientHost.pressKey(ESCAPE);
        ServerHost.tick();
        // Escape closes the drill's screen.
        assertFalse(ClientHost.minecraft.screen == screen);

        // Without ore the drill stops; its loop fades out and ends.
        level.setBlock(ore, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        // The test allows 20 ticks for the loop to fade out and stop.
        ticks(20);
        assertFalse(ClientHost.minecraft.getSoundManager().isActive(loops.getFirst()));
    }

    @Test
    void placementPreviewsTellWhereAMachineCanWork() {
        // Each expected string comes from its translation key, so the test follows the language
        // file.
        String noResources = Component.translatable("gui.simplelogistics.drill.no_resources").getString();
        String validSurface = Component.translatable("gui.simplelogistics.excavator.valid_surface").getString();
        String invalidBlock = Component.translatable("gui.simplelogistics.excavator.status.invalid_block").getString();
        ServerLevel level = player.serverLevel();
        // The ground block is inside the area cleared in join, so it is plain grass.
        BlockPos ground = new BlockPos(-2, -1, 2);
        ticks(1);

        hold("simplelogistics:drill");
        // A drill over plain grass reports that there are no resources.
        assertEquals(noResources, actionBar(ground));

        hold("simplelogistics:excavator");
        assertEquals(validSurface, actionBar(ground));
        level.setBlock(ground, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The test waits 11 ticks after the block changes before it reads the preview again.
        ticks(11);
        assertEquals(invalidBlock, actionBar(ground));

        // The excavator's screen shows what the block below gives.
        level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        place("simplelogistics:excavator", ground.above());
        ticks(2);
        openScreen(ground.above(), ExcavatorScreen.class);
        ClientHost.renderFrame();
        AbstractDrillMenu menu = (AbstractDrillMenu) ClientHost.minecraft.player.containerMenu;
        assertEquals(0, menu.getState());
        // The excavator over grass gives dirt.
        assertEquals(Blocks.DIRT.asItem(), menu.getTargetItem().getItem());
        ClientHost.pressKey(ESCAPE);
        ServerHost.tick();
    }
}
