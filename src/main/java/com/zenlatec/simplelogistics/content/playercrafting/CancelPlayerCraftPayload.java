/*
 * Carries a client's request to cancel one crafting job, named by its UUID, to the server. The
 * codec writes only that UUID. handle defers to the main thread through enqueueWork and passes the
 * request to the manager's cancelTask.
 */
package com.zenlatec.simplelogistics.content.playercrafting;

import com.zenlatec.simplelogistics.SimpleLogistics;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CancelPlayerCraftPayload(UUID jobId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CancelPlayerCraftPayload> TYPE = new CustomPacketPayload.Type<>(SimpleLogistics.getRL("cancel_player_craft"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelPlayerCraftPayload> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, CancelPlayerCraftPayload::jobId, CancelPlayerCraftPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final CancelPlayerCraftPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a server-side player reaches the manager, so the handler acts only on the
            // server's own crafting state.
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerCraftingManager.get(player.serverLevel().getServer()).cancelTask(player, payload.jobId());
            }
        });
    }
}
