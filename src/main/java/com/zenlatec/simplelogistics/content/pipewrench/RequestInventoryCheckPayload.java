/*
 * Client-to-server request asking whether the block at a position exposes an item handler on a
 * given face. The handler queues the check on the main server thread and replies to the same
 * player with a SyncInventoryCheckPayload carrying the position and the result.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestInventoryCheckPayload(BlockPos pos, Direction face) implements CustomPacketPayload {
    public static final Type<RequestInventoryCheckPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "request_inv_check"));

    /**
     * Writes the position and then the face as an enum, and the reader decodes them in the same
     * order; changing one side without the other breaks the packet.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestInventoryCheckPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                buf.writeEnum(payload.face());
            },
            buf -> new RequestInventoryCheckPayload(buf.readBlockPos(), buf.readEnum(Direction.class))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final RequestInventoryCheckPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only handle requests from server players
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            ServerLevel level = player.serverLevel();
            boolean hasInv = false;
            // Unloaded positions report false with no capability lookup.
            if (level.isLoaded(payload.pos())) {
                IItemHandler handler = level.getCapability(
                        Capabilities.ItemHandler.BLOCK,
                        payload.pos(),
                        payload.face()
                );

                hasInv = (handler != null);
            }

            // Send result back to client
            PacketDistributor.sendToPlayer(player, new SyncInventoryCheckPayload(payload.pos(), hasInv));
        });
    }
}
