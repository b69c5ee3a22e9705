/*
 * Carries the list of every grouped player to a client, encoded as a list of UUIDs. On receipt,
 * that list is handed to the client group cache.
 */
package com.zenlatec.simplelogistics.content.group;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.group.client.ClientGroupCache;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncAllGroupedPlayersPayload(List<UUID> groupedPlayers) implements CustomPacketPayload {
    public static final Type<SyncAllGroupedPlayersPayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_all_grouped_players"));
    /**
     * The composite codec writes the single list field and rebuilds the record from the decoded
     * list.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncAllGroupedPlayersPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncAllGroupedPlayersPayload::groupedPlayers,
            SyncAllGroupedPlayersPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncAllGroupedPlayersPayload payload, IPayloadContext context) {
        // enqueueWork runs the cache update on the main thread instead of the network thread that
        // received the packet.
        context.enqueueWork(() -> {
            ClientGroupCache.setAllGroupedPlayers(payload.groupedPlayers());
        });
    }
}
