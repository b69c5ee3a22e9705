/*
 * Tells a client whether one player is in a group. GroupManager sends it to all players on group
 * creation, join and removal, and the handler records the flag in the client cache.
 */
package com.zenlatec.simplelogistics.content.group;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.group.client.ClientGroupCache;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdatePlayerGroupStatusPayload(UUID playerId, boolean hasGroup) implements CustomPacketPayload {
    public static final Type<UpdatePlayerGroupStatusPayload> TYPE = new Type<>(SimpleLogistics.getRL("update_player_group_status"));
    /**
     * Wire format is the player UUID followed by one boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdatePlayerGroupStatusPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, UpdatePlayerGroupStatusPayload::playerId,
            ByteBufCodecs.BOOL, UpdatePlayerGroupStatusPayload::hasGroup,
            UpdatePlayerGroupStatusPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(UpdatePlayerGroupStatusPayload payload, IPayloadContext context) {
        // Queued onto the main thread before the cache is written.
        context.enqueueWork(() -> {
            ClientGroupCache.setPlayerGroupStatus(payload.playerId(), payload.hasGroup());
        });
    }
}
