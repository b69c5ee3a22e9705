/*
 * Runs the client side against a server started on a fresh world for each test. Every registered
 * menu type is opened from the server, and its screen is shown, drawn, clicked and closed. The GUI
 * layers and key mappings are checked, and the group key is pressed. The config screen factory is
 * opened. place sets a block and runs its placement hook as the player, and hit aims at a face
 * centre. showAndClose lets the client catch up, checks that the client's menu type matches the
 * server's, closes the menu, and returns the type so the first test can compare all types seen
 * with all registered ones.
 */
package com.zenlatec.simplelogistics.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.client.GroupScreen;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.client.PipeLogisticsScreen;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterScreen;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.core.client.config.ConfigSelectionScreen;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client part of the host: each menu's screen on a menu the server opened, the HUD, key mappings, config screen. */
class ClientScreensTest {
    /**
     * GLFW's key code for Escape.
     */
    private static final int ESCAPE = 256;
    private ServerPlayer player;

    @BeforeEach
    void join() throws Exception {
        TestHost.load();
        // A fresh world each time: the host saves the world's data when it stops.
        ServerHost.start(Files.createTempDirectory("client-world"));
        player = ServerHost.login("Dev");
    }

    @AfterEach
    void leave() {
        ServerHost.stop();
    }

    @Test
    void everyMenuOpensItsScreenFromTheServer() {
        // A LinkedHashSet keeps the order opened and drops repeats, so machines that share a menu
        // type count once.
        Set<Object> opened = new LinkedHashSet<>();
        BlockPos at = player.blockPosition();
        Block[] machines = {ModBlocks.AUTOCRAFTER_1.get(), ModBlocks.TURRET.get(), ModBlocks.DRILL.get(), ModBlocks.EXCAVATOR.get(),
                ModBlocks.RADAR.get(), ModBlocks.RADAR_MONITOR.get()};
        for (int i = 0; i < machines.length; i++) {
            // i % 3 - 1 gives x offsets -1, 0, 1. The first three machines sit 2 blocks south (z +
            // 2) and the last three 2 blocks north, clear of the pipe at x + 1, z 0.
            BlockPos pos = at.offset(i % 3 - 1, 0, i < 3 ? 2 : -2);
            BlockState state = place(pos, machines[i].defaultBlockState());
            // useWithoutItem opens the menu on the server as an empty-handed use would.
            state.useWithoutItem(player.level(), player, hit(pos, Direction.UP));
            opened.add(showAndClose(AbstractContainerScreen.class));
            // The client level holds its own copy of the block entity.
            assertSame(player.level().getBlockEntity(pos).getType(), ClientHost.minecraft.level.getBlockEntity(pos).getType());
        }

        // Shift-using a pipe's face towards an inventory opens that face's filter; its tab opens the logistics screen.
        BlockPos pipe = at.offset(1, 0, 0);
        // The autocrafter east of the pipe gives the pipe's east face an inventory to extract
        // from.
        place(at.offset(2, 0, 0), ModBlocks.AUTOCRAFTER_1.get().defaultBlockState());
        BlockState pipeState = place(pipe, ModBlocks.OAK_PIPE.get().defaultBlockState()
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.EAST), PipeConnection.INVENTORY_EXTRACT));
        // Shift is held only for this use and released at once, so later uses are not sneaking.
        player.setShiftKeyDown(true);
        pipeState.useItemOn(ItemStack.EMPTY, player.level(), player, InteractionHand.MAIN_HAND, hit(pipe, Direction.EAST));
        player.setShiftKeyDown(false);
        ServerHost.tick();
        PipeFilterScreen filter = assertInstanceOf(PipeFilterScreen.class, ClientHost.minecraft.screen);
        // The click at left + 38, 9 pixels above the panel's top, hits the tab that opens the
        // logistics screen.
        ClientHost.click(filter.getGuiLeft() + 38, filter.getGuiTop() - 9, 0);
        assertInstanceOf(PipeLogisticsScreen.class, ClientHost.minecraft.screen);
        opened.add(showAndClose(PipeLogisticsScreen.class));

        player.getInventory().setItem(player.getInventory().selected, new ItemStack(ModItems.TAG_INSPECTOR.get()));
        // The item's use is called directly, so the inspector's menu opens without a block being
        // clicked.
        player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        opened.add(showAndClose(AbstractContainerScreen.class));

        // Set equality means every registered menu type was opened and no other.
        assertEquals(Set.copyOf(ModMenuTypes.MENUS.getEntries().stream().map(h -> h.get()).toList()), opened);
    }

    @Test
    void hudLayersAndKeyMappingsAreRegisteredAndRun() {
        List<String> layers = ClientHost.GUI_LAYERS.stream().map(l -> l.id().getPath()).toList();
        assertTrue(layers.containsAll(List.of("wrench_mode_overlay", "drill_preview_overlay", "excavator_preview_overlay")), layers.toString());
        // Exactly five layers: the three named above and two others.
        assertEquals(5, layers.size(), layers.toString());
        assertTrue(ClientHost.KEY_MAPPINGS.containsAll(List.of(ClientEvents.OPEN_GROUP_MENU, ClientEvents.OPEN_PLAYER_CRAFTING)));
        // A tick lets the client settle before the key press.
        ServerHost.tick();

        // Key code 39 must open the group screen.
        ClientHost.pressKey(39);
        GroupScreen groups = assertInstanceOf(GroupScreen.class, ClientHost.minecraft.screen);
        ClientHost.renderFrame();
        ClientHost.click(groups.width / 2.0, groups.height / 2.0, 0);
        // Escape closes the screen's inner layers (opened by the click) first, then the screen.
        for (int i = 0; i < 3 && ClientHost.minecraft.screen != null; i++) ClientHost.pressKey(ESCAPE);
        assertSame(null, ClientHost.minecraft.screen);
    }

    @Test
    void configScreenFactoryOpensTheConfigSelection() {
        // Opened with a null parent screen.
        Screen screen = ClientHost.openConfigScreen(null);
        assertInstanceOf(ConfigSelectionScreen.class, screen);
        ClientHost.renderFrame();
        ClientHost.click(screen.width / 2.0, screen.height / 2.0, 0);
    }

    private BlockState place(BlockPos pos, BlockState state) {
        player.level().setBlock(pos, state, Block.UPDATE_ALL);
        // setBlock alone does not run the block's placement hook, so it is called here with the
        // player as placer and the block's own item.
        state.getBlock().setPlacedBy(player.level(), pos, state, player, new ItemStack(state.getBlock()));
        // The state is read back because the placement hook may have changed it.
        return player.level().getBlockState(pos);
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        // Aims at the centre of the face: the block centre plus half a step along the face's
        // direction.
        return new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
    }

    /** The next client tick opens the screen of the menu the server opened; it renders, takes a click, and closes. */
    private Object showAndClose(Class<? extends Screen> kind) {
        // The first tick lets the client open the screen for the menu the server just opened.
        ServerHost.tick();
        Screen screen = assertInstanceOf(kind, ClientHost.minecraft.screen);
        Object type = ClientHost.minecraft.player.containerMenu.getType();
        // The client's menu type must be the same object as the server's.
        assertSame(player.containerMenu.getType(), type);
        ClientHost.renderFrame();
        ClientHost.click(screen.width / 2.0, screen.height / 2.0, 0);
        // Each tick after the click and after Escape carries that input to the server.
        ServerHost.tick();
        ClientHost.pressKey(ESCAPE);
        ServerHost.tick();
        // The server player back on the inventory menu shows that the screen's close reached the
        // server.
        assertSame(player.inventoryMenu, player.containerMenu, screen.getClass().getSimpleName() + " did not close its menu");
        return type;
    }
}
