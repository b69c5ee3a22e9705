// Stand-in for Minecraft's DebugPackets, written from the mod's own calls; not the real code.
// Debug markers are drawn by a game client only, so there is nothing to send here.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class DebugPackets {
    public static void sendGameTestAddMarker(ServerLevel level, BlockPos pos, String text, int color, int durationMs) {
    }
}
