/*
 * Starts a server of its own for each test in a new temporary world and stops it afterwards, so no
 * state carries over between tests. The first test restarts on the same folder to show that groups
 * and pending invites are written to data/simplelogistics_groups.dat and read back. The second
 * records every payload in Network.SENT, clearing it before each command, and checks which payload
 * types each player gets. It also checks what ClientGroupCache holds after login and after each
 * change.
 */
package com.zenlatec.simplelogistics.content.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.client.ClientGroupCache;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Groups on a server of their own: saved with the world, and what the local player's client is told of them. */
class GroupSaveAndSyncTest {
    /**
     * The same folder is kept so a test can restart the server on the saved world.
     */
    private Path world;

    @BeforeEach
    void start() throws Exception {
        TestHost.load();
        world = Files.createTempDirectory("group-world");
        ServerHost.start(world);
    }

    @AfterEach
    void stop() {
        ServerHost.stop();
    }

    @Test
    void groupsAndInvitesComeBackAfterARestart() {
        ServerPlayer leader = ServerHost.login("Lena");
        ServerPlayer mate = ServerHost.login("Milo");
        run(leader, "create Keep");
        run(leader, "invite Milo");
        // Stopping writes the saved data, which is why the file is checked only after stop.
        ServerHost.stop();
        assertTrue(Files.exists(world.resolve("data/simplelogistics_groups.dat")));

        // After the restart the players log in again, so their old objects are replaced.
        ServerHost.start(world);
        leader = ServerHost.login("Lena");
        mate = ServerHost.login("Milo");
        // The invite made before the restart is still valid.
        assertEquals(List.of("You joined the group Keep"), run(mate, "accept Lena"));
        assertEquals(List.of("=== Keep ===", "- Lena [Leader]", "- Milo"), run(leader, "members"));
    }

    @Test
    void theClientCacheFollowsLoginAndEachChange() {
        // The list is cleared first so that sentTo sees only the payloads from this login.
        Network.SENT.clear();
        ServerPlayer leader = ServerHost.login("Olga");
        // The cache is still empty after login because Olga has no group yet.
        assertTrue(sentTo(leader).containsAll(List.of(SyncAllGroupedPlayersPayload.class, SyncPlayerGroupPayload.class)), sentTo(leader).toString());
        assertFalse(ClientGroupCache.hasGroup());

        ServerPlayer mate = ServerHost.login("Piet");
        run(leader, "create Sync");
        assertTrue(sentTo(leader).containsAll(List.of(SyncPlayerGroupPayload.class, UpdatePlayerGroupStatusPayload.class)), sentTo(leader).toString());
        // Only the group's creator gets the full group sync; any other player gets only the status
        // update.
        assertEquals(List.of(UpdatePlayerGroupStatusPayload.class), sentTo(mate));
        assertTrue(ClientGroupCache.hasGroup());
        assertEquals("Sync", ClientGroupCache.getGroupName());
        assertEquals(leader.getUUID(), ClientGroupCache.getGroupOwner());
        assertTrue(ClientGroupCache.isPlayerInAnyGroup(leader.getUUID()));

        run(leader, "invite Piet");
        run(mate, "accept Olga");
        assertEquals(Map.of(leader.getUUID(), "Olga", mate.getUUID(), "Piet"), ClientGroupCache.getGroupMembersMap());
        assertTrue(ClientGroupCache.isPlayerInAnyGroup(mate.getUUID()));

        run(mate, "leave");
        assertEquals(Map.of(leader.getUUID(), "Olga"), ClientGroupCache.getGroupMembersMap());
        assertFalse(ClientGroupCache.isPlayerInAnyGroup(mate.getUUID()));
        run(leader, "leave");
        assertFalse(ClientGroupCache.hasGroup());

        // A player who logs in later hears who is grouped.
        run(mate, "create Late");
        ServerPlayer late = ServerHost.login("Quin");
        SyncAllGroupedPlayersPayload all = (SyncAllGroupedPlayersPayload) Network.SENT.stream()
                .filter(s -> s.player() == late && s.payload() instanceof SyncAllGroupedPlayersPayload).findFirst().orElseThrow().payload();
        assertEquals(List.of(mate.getUUID()), all.groupedPlayers());
    }

    private static List<String> run(ServerPlayer player, String args) {
        // Clearing before each command limits sentTo to the traffic caused by this command.
        Network.SENT.clear();
        return ServerHost.runCommand(player, "simplelogistics group " + args);
    }

    private static List<Class<? extends CustomPacketPayload>> sentTo(ServerPlayer player) {
        // Players are matched by identity, and the list keeps send order and may hold the same
        // type twice.
        return Network.SENT.stream().filter(s -> s.player() == player).<Class<? extends CustomPacketPayload>>map(s -> s.payload().getClass()).toList();
    }
}
