/*
 * Carries the full list of crafting tasks from the server to the client, where it replaces the HUD
 * overlay's cached queue. Each sync sends the whole list, not a change, so an empty list clears
 * the cache.
 */
package com.zenlatec.simplelogistics.content.playercrafting;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingHUDOverlay;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPlayerCraftingQueuePayload(List<CraftingTask> queue) implements CustomPacketPayload {

    public static final Type<SyncPlayerCraftingQueuePayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_player_crafting_queue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerCraftingQueuePayload> STREAM_CODEC = StreamCodec.composite(
            CraftingTask.STREAM_CODEC.apply(ByteBufCodecs.list()),
            SyncPlayerCraftingQueuePayload::queue,
            SyncPlayerCraftingQueuePayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final SyncPlayerCraftingQueuePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Guards the call into the client-only HUD class so that it is never reached outside
            // the client distribution.
            if (FMLEnvironment.dist == Dist.CLIENT){
                PlayerCraftingHUDOverlay.updateQueue(payload.queue());
            }
        });
    }
}
