package com.zenlatec.simplelogistics.content.autocrafter.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The autocrafter's screen as its player uses it: the config button opens the item selection, a search and a click set the target. */
class AutocrafterScreenSelectionTest {
    private ServerPlayer player;

    @BeforeEach
    void join() throws Exception {
        TestHost.load();
        ServerHost.start(Files.createTempDirectory("crafting-screen-world"));
        player = ServerHost.login("ScreenCrafter");
    }

    @AfterEach
    void leave() {
        ServerHost.stop();
    }

    @Test
    void searchingAndClickingAnItemInTheScreenSetsTheTarget() {
        // The player places an autocrafter on the ground and opens it with an empty hand.
        BlockPos ground = player.blockPosition().offset(2, -1, 0);
        use(ground, Direction.UP, new ItemStack(ModBlocks.AUTOCRAFTER_1.get()));
        BlockPos pos = ground.above();
        use(pos, Direction.UP, ItemStack.EMPTY);
        ServerHost.tick();
        AutocrafterScreen screen = assertInstanceOf(AutocrafterScreen.class, ClientHost.minecraft.screen);

        // A frame lays out the config button (one output slot: x 156, y 81); its click opens the selection.
        ClientHost.renderFrame();
        ClientHost.click(screen.getGuiLeft() + 156 + 9, screen.getGuiTop() + 81 + 9, 0);
        ClientHost.type("iron gear");
        ClientHost.renderFrame();
        // The selection (142 x 120, centred) lists the best match first, at its grid's top-left slot (8, 22).
        ClientHost.click((screen.width - 142) / 2 + 8 + 8, (screen.height - 120) / 2 + 22 + 8, 0);
        ServerHost.tick();

        AutocrafterBlockEntity crafter = (AutocrafterBlockEntity) player.level().getBlockEntity(pos);
        assertSame(ModItems.IRON_GEAR.get(), crafter.getOutputItem().getItem());
    }

    private void use(BlockPos pos, Direction face, ItemStack held) {
        player.getInventory().setItem(player.getInventory().selected, held);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
        player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND, hit);
    }
}
