/*
 * Checks that using the tag inspector item opens its screen on the client, that an item picked on
 * the client becomes the server menu's ghost item, and that clicking a row of the drawn list
 * copies that row's text to the clipboard. Each test gets its own server, started on a new
 * temporary world in join and stopped in leave, with one logged-in player.
 */
package com.zenlatec.simplelogistics.content.taginspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.taginspector.client.TagInspectorScreen;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TagInspectorTest {
    private ServerPlayer player;

    @BeforeEach
    void join() throws Exception {
        TestHost.load();
        // A new temporary directory each time, so no world data saved when an earlier test's
        // server stopped is read back.
        ServerHost.start(Files.createTempDirectory("crafting-world"));
        player = ServerHost.login("Inspector");
    }

    @AfterEach
    void leave() {
        // An AfterEach method runs even when the test's assertions fail, so the server is stopped
        // either way.
        ServerHost.stop();
    }

    @Test
    void theInspectorListsTheTagsOfThePickedItem() {
        // The inspector goes into the selected hotbar slot, so the use command acts with it in the
        // main hand.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(ModItems.TAG_INSPECTOR.get()));
        // Using the inspector opens its menu on the server, and the tick after it lets the client
        // open the matching screen.
        ServerHost.runCommand(player, "use 0 -1 0 up");
        ServerHost.tick();
        TagInspectorScreen screen = assertInstanceOf(TagInspectorScreen.class, ClientHost.minecraft.screen);

        ItemStack upgrade = new ItemStack(ModItems.SPEED_UPGRADE_2.get());
        // The client sends the picked item as a payload, and the server applies it to the open
        // menu on its next tick.
        PacketDistributor.sendToServer(new SetTagInspectorItemPayload(upgrade));
        ServerHost.tick();
        // The cast expects the server player's open menu to be the inspector's menu.
        assertEquals(ModItems.SPEED_UPGRADE_2.get(), ((TagInspectorMenu) player.containerMenu).getGhostItem().getItem());
        // The next client tick gets the menu's slot and draws the screen with it.
        ServerHost.tick();

        // The list holds the item's attribute ids, then its tags (the upgrade tag, from the data): a click on a row
        // copies it.
        int row = ItemAttributeRegistry.getAllAttributes(upgrade, ClientHost.minecraft.level).size();
        // The list starts 13 pixels below the screen's top, each row is 10 pixels high, and +5
        // aims at the middle of a row. With 4 attribute ids, row is 4 (the first tag), so the
        // click lands at top + 13 + 40 + 5 = top + 58, and x = left + 60 falls inside the list.
        ClientHost.click(screen.getGuiLeft() + 60, screen.getGuiTop() + 13 + row * 10 + 5, 0);
        // The clipboard holding the tag id shows that the row under the click was the upgrade
        // tag's row.
        assertEquals("simplelogistics:upgrades", ClientHost.minecraft.keyboardHandler.getClipboard());
    }
}
