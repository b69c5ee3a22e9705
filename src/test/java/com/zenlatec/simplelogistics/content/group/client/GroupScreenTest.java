/*
 * Opens the group screen with its key and drives it by mouse clicks at fixed offsets from the
 * screen's centre. The test creates a group, invites two players, has them accept by command, then
 * kicks one and makes the other leader through the row menu. After each step it checks the
 * server's GroupManager and the client's ClientGroupCache. If the panel's layout changes, the
 * click offsets must change with it.
 */
package com.zenlatec.simplelogistics.content.group.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.GroupManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The group screen, opened by its key, shows the local player's group and sends the leader's actions to the server. */
class GroupScreenTest {
    /**
     * Key codes in the form ClientHost.pressKey takes.
     */
    private static final int OPEN_GROUPS_KEY = 39;
    private static final int ENTER = 257;

    @BeforeEach
    void start() throws Exception {
        TestHost.load();
        ServerHost.start(Files.createTempDirectory("group-screen-world"));
    }

    @AfterEach
    void stop() {
        ServerHost.stop();
    }

    @Test
    void theScreenCreatesInvitesKicksAndMakesALeader() {
        ServerPlayer leader = ServerHost.login("Rita");
        ServerPlayer mate = ServerHost.login("Sven");
        ServerPlayer third = ServerHost.login("Tess");
        // This tick lets the client receive the login sync before the screen opens.
        ServerHost.tick();
        ClientHost.pressKey(OPEN_GROUPS_KEY);
        GroupScreen screen = assertInstanceOf(GroupScreen.class, ClientHost.minecraft.screen);
        int x = screen.width / 2;
        int y = screen.height / 2;

        // Create (the middle of the empty panel), then accept the proposed name.
        ClientHost.click(x, y, 0);
        // The second click confirms the name that the screen proposes.
        ClientHost.click(x + 30, y + 19, 0);
        ServerHost.tick();
        // The proposed name is the player's name followed by "'s group".
        assertEquals("Rita's group", GroupManager.getGroup(leader).getName());

        // The invite list holds the two other players; both are picked and invited.
        ClientHost.click(x - 113 + 16, y - 95 + 37, 0);
        ClientHost.click(x - 70, y - 79 + 25 + 10, 0);
        ClientHost.click(x - 70, y - 79 + 25 + 30, 0);
        ClientHost.click(x - 88 + 119 + 24, y - 79 + 134 + 8, 0);
        // This tick delivers the invites before the two players accept them by command.
        ServerHost.tick();
        for (ServerPlayer member : new ServerPlayer[] {mate, third}) {
            ServerHost.runCommand(member, "simplelogistics group accept Rita");
        }
        // A frame is drawn before the cache is read, so the screen has run with the new members.
        ClientHost.renderFrame();
        assertEquals(Map.of(leader.getUUID(), "Rita", mate.getUUID(), "Sven", third.getUUID(), "Tess"), ClientGroupCache.getGroupMembersMap());

        chooseOnRow(screen, third.getUUID(), 0);
        assertNull(GroupManager.getGroup(third));
        assertEquals("You were kicked from the group Rita's group", third.getReceivedMessages().getLast().getString());
        assertEquals(Map.of(leader.getUUID(), "Rita", mate.getUUID(), "Sven"), ClientGroupCache.getGroupMembersMap());

        chooseOnRow(screen, mate.getUUID(), 1);
        assertEquals(mate.getUUID(), GroupManager.getGroup(leader).getOwner());
        assertEquals(mate.getUUID(), ClientGroupCache.getGroupOwner());
    }

    /** A right click on the member's row opens the leader's menu; the option (0 kick, 1 make leader) is confirmed with Enter. */
    private static void chooseOnRow(GroupScreen screen, UUID member, int option) {
        // The row index follows the order of ClientGroupCache.getMembers.
        int row = new ArrayList<>(ClientGroupCache.getMembers()).indexOf(member);
        double x = screen.width / 2 - 113 + 8 + 10;
        // Rows are 20 pixels tall and the click lands 10 pixels in; for row 1 that is 50 + 20 + 10
        // - 95 = -15 from the centre.
        double y = screen.height / 2 - 95 + 50 + row * 20 + 10;
        ClientHost.click(x, y, 1);
        // Options are 12 pixels apart, so option 1 is clicked at y + 2 + 12 + 6 = y + 20.
        ClientHost.click(x + 4, y + 2 + option * 12 + 6, 0);
        ClientHost.pressKey(ENTER);
        // This tick lets the chosen action reach the server and the result return to the client.
        ServerHost.tick();
    }

}
