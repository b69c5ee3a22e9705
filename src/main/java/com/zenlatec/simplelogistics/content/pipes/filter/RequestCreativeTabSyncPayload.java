/*
 * Sent by the client with a creative tab id. The server looks up the tab, gets its item list
 * through InGroupAttribute's server-side cache, and replies on the same connection with a
 * SyncCreativeTabPayload carrying that list. Unknown tab ids and non-server levels get no reply.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-Server packet.
 * Sent when the client needs the complete list of items for a specific creative tab.
 *
 */
public record RequestCreativeTabSyncPayload(ResourceLocation tabId) implements CustomPacketPayload {

    public static final Type<RequestCreativeTabSyncPayload> TYPE = new Type<>(SimpleLogistics.getRL("req_tab_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestCreativeTabSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, RequestCreativeTabSyncPayload::tabId,
            RequestCreativeTabSyncPayload::new
    );

    public static void handle(final RequestCreativeTabSyncPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The level check supplies the ServerLevel that the cache lookup needs and confines
            // the work to the server side.
            if (context.player().level() instanceof ServerLevel level) {

                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(payload.tabId());

                // The id comes from the client, so a missing tab is answered with silence rather
                // than an empty list.
                if (tab != null) {

                    List<ItemStack> items = InGroupAttribute.getServerCachedTabItems(payload.tabId(), tab, level);

                    // The reply goes back only to the player whose connection sent the request.
                    context.reply(new SyncCreativeTabPayload(payload.tabId(), items));
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
