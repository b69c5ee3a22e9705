package com.zenlatec.simplelogistics.content.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        assertEquals(List.of("message.simplelogistics.group_created[Team]"),
                ServerHost.runCommand(player, "simplelogistics group create Team"));
        List<String> members = ServerHost.runCommand(player, "/simplelogistics group members");
        assertEquals("=== Team ===", members.get(0));
        assertTrue(members.get(1).startsWith("- Founder"), members.toString());
        assertTrue(ServerHost.runCommand(player, "simplelogistics group membres").get(0).contains("Unknown"));
    }
}
