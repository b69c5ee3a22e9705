/*
 * Carries a block position and a flag for whether it holds an inventory; on the client, the flag
 * is written into WrenchPreviewHandler's inventory cache on the main thread.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import com.zenlatec.simplelogistics.content.pipewrench.client.WrenchPreviewHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncInventoryCheckPayload(BlockPos pos, boolean isInventory) implements CustomPacketPayload {

    public static final Type<SyncInventoryCheckPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "sync_inv_check"));

    /**
     * Writes the position and then the flag, and the reader consumes them in that same order, so a
     * new field must be added to both lambdas at the same place.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncInventoryCheckPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos);
                buf.writeBoolean(p.isInventory);
            },
            buf -> new SyncInventoryCheckPayload(buf.readBlockPos(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncInventoryCheckPayload data, final IPayloadContext context) {
        // enqueueWork moves the cache update onto the main thread instead of the network thread;
        // payloads that arrive on a serverbound flow are ignored.
        context.enqueueWork(() -> {
            if (context.flow().isClientbound()) {
                WrenchPreviewHandler.updateInventoryCache(data.pos, data.isInventory);
            }
        });
    }
}
