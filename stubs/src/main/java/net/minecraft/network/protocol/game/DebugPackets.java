// Stand-in for Minecraft's DebugPackets, written from the mod's own calls; not the real code.
// A game client draws the markers sent to it; here the markers sent are kept in order, for the host's client to show.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class DebugPackets {
    public record Marker(BlockPos pos, String text, int color, int durationMs) {
    }

    public static final List<Marker> SENT_MARKERS = new ArrayList<>();

    public static void sendGameTestAddMarker(ServerLevel level, BlockPos pos, String text, int color, int durationMs) {
        SENT_MARKERS.add(new Marker(pos, text, color, durationMs));
    }
}
