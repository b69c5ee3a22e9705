/*
 * Runs the group chat commands through ServerHost.runCommand, which returns the reply lines, and
 * checks those replies word for word. Each test makes its own players with TestHost.player under
 * distinct names. Together the tests cover creating, inviting, accepting, kicking and leaving, the
 * refusals when a command is not allowed, and the handover of leadership. Messages sent to a
 * player other than the one running the command are read from that player's received messages
 * through last.
 */
package com.zenlatec.simplelogistics.content.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.zenlatec.simplelogistics.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class GroupCommandTest {

    @Test
    void typedCommandsCreateAndListAGroupAndAMistypedOneFails() {
        ServerPlayer player = TestHost.player("Founder");
        // The command is accepted with or without a leading slash, as the next call shows.
        assertEquals(List.of("Group Team created"),
                ServerHost.runCommand(player, "simplelogistics group create Team"));
        List<String> members = ServerHost.runCommand(player, "/simplelogistics group members");
        assertEquals("=== Team ===", members.get(0));
        // startsWith is used because a member line can carry a suffix such as " [Leader]".
        assertTrue(members.get(1).startsWith("- Founder"), members.toString());
        // A misspelt subcommand gives a reply containing "Unknown" rather than an empty list or an
        // exception.
        assertTrue(ServerHost.runCommand(player, "simplelogistics group membres").get(0).contains("Unknown"));
    }

    @Test
    void twoPlayersInviteAcceptListKickAndLeave() {
        ServerPlayer leader = TestHost.player("Gina");
        ServerPlayer mate = TestHost.player("Hugo");
        assertEquals(List.of("Group Crew created"), run(leader, "create Crew"));
        // Accepting before any invite exists is refused.
        assertEquals(List.of("No invite found"), run(mate, "accept Gina"));
        assertEquals(List.of("Invite sent to Hugo"), run(leader, "invite Hugo"));
        // The invite also reaches the invited player as a message.
        assertTrue(last(mate).startsWith("Gina invited you to their group"), last(mate));
        // A second invite to the same player is refused, not sent again.
        assertEquals(List.of("Hugo is already invited"), run(leader, "invite Hugo"));
        assertEquals(List.of("You joined the group Crew"), run(mate, "accept Gina"));
        assertEquals(List.of("=== Crew ===", "- Gina [Leader]", "- Hugo"), run(mate, "members"));

        // The name is matched without regard to case, and the reply repeats it as typed.
        assertEquals(List.of("hugo was kicked from the group"), run(leader, "kick hugo"));
        assertEquals("You were kicked from the group Crew", last(mate));
        assertEquals(List.of("You are not in a group"), run(mate, "members"));
        assertEquals(List.of("You are not in a group"), run(mate, "leave"));
        // With the mate gone, the leader's leave leaves the leader with no group at all.
        assertEquals(List.of("You left the group"), run(leader, "leave"));
        assertNull(GroupManager.getGroup(leader));
    }

    @Test
    void onlyTheLeaderInvitesAndKicksAndNobodyJoinsTwoGroups() {
        ServerPlayer leader = TestHost.player("Ivo");
        ServerPlayer mate = TestHost.player("Jana");
        ServerPlayer other = TestHost.player("Kurt");
        // Inviting without a group makes one in the leader's name; group names need not be unique.
        assertEquals(List.of("Group Ivo's Group created", "Invite sent to Jana"), run(leader, "invite Jana"));
        assertEquals(List.of("Group Ivo's Group created"), run(other, "create Ivo's Group"));
        assertEquals(List.of("You are already in a group"), run(leader, "create Other"));
        assertEquals(List.of("Kurt is already in a group"), run(leader, "invite Kurt"));
        assertEquals(List.of("Player Nobody not found"), run(leader, "invite Nobody"));
        assertEquals(List.of("You joined the group Ivo's Group"), run(mate, "accept Ivo"));
        // A second accept from the same leader is refused, and so is an accept naming a leader of
        // another group.
        assertEquals(List.of("You are already in this group"), run(mate, "accept Ivo"));
        assertEquals(List.of("You are already in a group"), run(mate, "accept Kurt"));
        assertEquals(List.of("That player is already a member"), run(leader, "invite Jana"));
        assertEquals(List.of("Only the group leader can invite players"), run(mate, "invite Kurt"));
        assertEquals(List.of("Only the group leader can kick players"), run(mate, "kick Ivo"));
        assertEquals(List.of("You cannot kick yourself"), run(leader, "kick Ivo"));
        assertEquals(List.of("Kurt is not in your group"), run(leader, "kick Kurt"));
        // The leader leaving hands the group to the member.
        run(leader, "leave");
        assertEquals(List.of("=== Ivo's Group ===", "- Jana [Leader]"), run(mate, "members"));
    }

    /**
     * Adds the command prefix so each test passes only the subcommand and its arguments.
     */
    private static List<String> run(ServerPlayer player, String args) {
        return ServerHost.runCommand(player, "simplelogistics group " + args);
    }

    private static String last(ServerPlayer player) {
        // getLast reads the newest message; the list must not be empty.
        return player.getReceivedMessages().getLast().getString();
    }
}
