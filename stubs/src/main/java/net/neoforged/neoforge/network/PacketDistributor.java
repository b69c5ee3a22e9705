// Stand-in for NeoForge's PacketDistributor, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Hands payloads to sinks that the host wires; until then they are dropped, as with no connection. */
public class PacketDistributor {
    public static Consumer<CustomPacketPayload> toServer = payload -> {};
    public static BiConsumer<ServerPlayer, CustomPacketPayload> toPlayer = (player, payload) -> {};

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer.accept(payload);
        for (CustomPacketPayload p : payloads) {
            toServer.accept(p);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toPlayer.accept(player, payload);
        for (CustomPacketPayload p : payloads) {
            toPlayer.accept(player, p);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    // The players of the level within view distance of the chunk.
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        int viewDistance = level.getServer().getPlayerList().getViewDistance();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.max(Math.abs(at.x - chunkPos.x), Math.abs(at.z - chunkPos.z)) <= viewDistance) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }
}
