/*
 * Sends one player their group's name, owner and member names. Empty optionals and an empty map
 * mean the player has no group. The handler turns the empties into nulls before updating the
 * client cache.
 */
package com.zenlatec.simplelogistics.content.group;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.group.client.ClientGroupCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPlayerGroupPayload(Optional<String> groupName, Optional<UUID> owner, Map<UUID, String> groupMembers) implements CustomPacketPayload {
    public static final Type<SyncPlayerGroupPayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_player_group"));
    /**
     * Fields are encoded in order: optional name, optional owner, then a UUID-to-name map that is
     * decoded into a HashMap.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncPlayerGroupPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), SyncPlayerGroupPayload::groupName,
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), SyncPlayerGroupPayload::owner,
            ByteBufCodecs.map(HashMap::new, UUIDUtil.STREAM_CODEC, ByteBufCodecs.STRING_UTF8), SyncPlayerGroupPayload::groupMembers,
            SyncPlayerGroupPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncPlayerGroupPayload payload, IPayloadContext context) {
        // Deferred to the main thread, so the client cache is not written from the network thread.
        context.enqueueWork(() -> {
            // Usar el caché dedicado al cliente
            ClientGroupCache.updateGroup(payload.groupName().orElse(null), payload.owner().orElse(null), payload.groupMembers());
        });
    }
}
