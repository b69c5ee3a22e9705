/*
 * Carries a creative tab id and its item stacks from server to client, answering
 * RequestCreativeTabSyncPayload. The codec writes the id followed by a list of optional stacks. On
 * the main thread the list goes to InGroupAttribute.receiveSync, and on a physical client the
 * client handler is then told a tab sync arrived.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterClientHandler;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-Client packet.
 * Sends the complete cached list of items for a specific Creative Tab,
 * allowing the client to display InGroup attributes accurately.
 *
 */
public record SyncCreativeTabPayload(ResourceLocation tabId, List<ItemStack> items) implements CustomPacketPayload {

    public static final Type<SyncCreativeTabPayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_tab"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCreativeTabPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, SyncCreativeTabPayload::tabId,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), SyncCreativeTabPayload::items,
            SyncCreativeTabPayload::new
    );

    public static void handle(final SyncCreativeTabPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // This call runs on either distribution, before the client-only step.
            InGroupAttribute.receiveSync(payload.tabId(), payload.items());


            // The check means the client handler class is reached only on a physical client.
            if (FMLEnvironment.dist.isClient()) {
                PipeFilterClientHandler.handleTabSync();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
