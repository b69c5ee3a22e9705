/*
 * Empty client request asking the server to resend all radar data. On the server, the handler runs
 * on the main thread and calls syncToPlayer on the RadarManager of the sender's level, so the
 * reply goes only to that player.
 */
package com.zenlatec.simplelogistics.content.radar;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Petición del cliente al servidor para sincronizar la base entera de todos
 * los radares.
 */
public record RequestRadarSyncPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestRadarSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "request_radar_sync"));
    /**
     * A unit codec writes no bytes and decodes every packet to this single shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestRadarSyncPayload> STREAM_CODEC = StreamCodec
            .unit(new RequestRadarSyncPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestRadarSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Requests that do not come from a server player are ignored.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ServerLevel level = serverPlayer.serverLevel();
                RadarManager manager = RadarManager.get(level);
                manager.syncToPlayer(serverPlayer);
            }
        });
    }
}
