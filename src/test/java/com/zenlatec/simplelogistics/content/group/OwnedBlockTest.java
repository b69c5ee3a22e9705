/*
 * Places a radar, a radar monitor and a turret by using each item against the ground, then checks
 * that each block records its placer's id and name. A stranger's use is refused with a chat
 * message and leaves the stranger on the inventory menu, while the owner's use opens a menu. After
 * the stranger joins the owner's group through commands, all three blocks open for them. Leaving
 * the group closes the menu that was open.
 */
package com.zenlatec.simplelogistics.content.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

/** A placed radar, radar monitor or turret belongs to its placer: only the placer's group opens it. */
class OwnedBlockTest {

    @Test
    void placedBlocksOpenForTheOwnersGroupOnly() {
        ServerPlayer owner = TestHost.player("Uma");
        ServerPlayer guest = TestHost.player("Vito");
        List<Block> blocks = List.of(ModBlocks.RADAR.get(), ModBlocks.RADAR_MONITOR.get(), ModBlocks.TURRET.get());
        // Both players stand next to the row of blocks so they are close enough to use them.
        for (ServerPlayer player : List.of(owner, guest)) player.setPos(3000.5, 0, 3.5);
        for (int i = 0; i < blocks.size(); i++) {
            // The blocks are placed 3 blocks apart along x, at x 3000, 3003 and 3006.
            BlockPos pos = new BlockPos(3000 + 3 * i, 0, 0);
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(blocks.get(i)));
            use(owner, pos);
            OwnedBlockEntity owned = (OwnedBlockEntity) owner.level().getBlockEntity(pos);
            assertEquals(owner.getUUID(), owned.getOwner());
            assertEquals("Uma", owned.getOwnerName());

            // The guest's hand was never set, so this use only tries to open the block.
            use(guest, pos);
            assertSame(guest.inventoryMenu, guest.containerMenu, blocks.get(i).toString());
            assertEquals("This belongs to Uma", guest.getReceivedMessages().getLast().getString());
            use(owner, pos);
            assertNotSame(owner.inventoryMenu, owner.containerMenu, blocks.get(i).toString());
            // The owner's menu is closed so each round starts from the inventory menu.
            owner.closeContainer();
        }

        ServerHost.runCommand(owner, "simplelogistics group invite Vito");
        ServerHost.runCommand(guest, "simplelogistics group accept Uma");
        for (int i = 0; i < blocks.size(); i++) {
            // Each use replaces the guest's open menu without closing it first, so the turret's
            // menu is still open when the guest leaves.
            use(guest, new BlockPos(3000 + 3 * i, 0, 0));
            assertNotSame(guest.inventoryMenu, guest.containerMenu, blocks.get(i).toString());
        }
        // Leaving the group closes the owned block's menu it no longer may use.
        ServerHost.runCommand(guest, "simplelogistics group leave");
        assertSame(guest.inventoryMenu, guest.containerMenu);
    }

    private static void use(ServerPlayer player, BlockPos pos) {
        // The hit lands on the top face of pos, the same point the other tests use.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }
}
