/*
 * Carries a preview of one pipe side's filter to the client: the pipe position, the side, the
 * whitelist flag, a list of item stacks and a flag saying whether more stacks exist than were
 * sent. The codec reads and writes the five fields in record order. Handling is queued onto the
 * main thread through the payload context and then passed to the client filter handler.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterClientHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPipeFilterPreviewPayload(BlockPos pos, Direction dir, boolean isWhitelist, List<ItemStack> items, boolean hasMore) implements CustomPacketPayload {

    public static final Type<SyncPipeFilterPreviewPayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_pipe_filter"));

    /**
     * The field order in this composite must match the record constructor. The item list uses the
     * optional stack codec, so it may contain empty stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPipeFilterPreviewPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SyncPipeFilterPreviewPayload::pos,
            Direction.STREAM_CODEC, SyncPipeFilterPreviewPayload::dir,
            ByteBufCodecs.BOOL, SyncPipeFilterPreviewPayload::isWhitelist,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), SyncPipeFilterPreviewPayload::items,
            ByteBufCodecs.BOOL, SyncPipeFilterPreviewPayload::hasMore,
            SyncPipeFilterPreviewPayload::new
    );

    public static void handle(final SyncPipeFilterPreviewPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The client handler is called only on the physical client distribution; anywhere else
            // the payload is queued and then has no effect.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                PipeFilterClientHandler.handleSync(data);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
