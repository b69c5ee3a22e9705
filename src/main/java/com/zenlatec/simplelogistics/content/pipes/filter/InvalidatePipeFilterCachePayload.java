/*
 * Carries a single block position from server to client, and the codec encodes only that position.
 * On receipt the handler moves to the main thread and, on a physical client, passes the payload to
 * the client handler that drops the filter preview cache for that position.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterClientHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-Client packet.
 * Tells the client to clear the pipe filter preview cache for the given position.
 *
 */
public record InvalidatePipeFilterCachePayload(BlockPos pos) implements CustomPacketPayload {

    /**
     * This identifier is the one the payload is registered and dispatched under.
     */
    public static final Type<InvalidatePipeFilterCachePayload> TYPE = new Type<>(SimpleLogistics.getRL("inv_pipe_filter"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InvalidatePipeFilterCachePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, InvalidatePipeFilterCachePayload::pos,
            InvalidatePipeFilterCachePayload::new
    );

    public static void handle(final InvalidatePipeFilterCachePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The distribution check means the client-only handler class is only reached when
            // running on a physical client.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                PipeFilterClientHandler.handleInvalidate(payload);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
