/*
 * Carries a client's request to queue a craft of an item stack in an integer mode, and hands it to
 * the server's crafting manager. The codec writes the stack and then the mode, and rebuilds the
 * record through its constructor. handle defers its work to the main thread and acts only when the
 * sender is a server player.
 */
package com.zenlatec.simplelogistics.content.playercrafting;

import com.zenlatec.simplelogistics.SimpleLogistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestPlayerCraftPayload(ItemStack targetItem, int mode) implements CustomPacketPayload {
    public static final Type<RequestPlayerCraftPayload> TYPE = new Type<>(SimpleLogistics.getRL("req_player_craft"));

    /**
     * Field order here is the wire order, so both sides must decode the stack before the int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPlayerCraftPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, RequestPlayerCraftPayload::targetItem,
            ByteBufCodecs.INT, RequestPlayerCraftPayload::mode,
            RequestPlayerCraftPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final RequestPlayerCraftPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player rawPlayer = context.player();
            // On the client the context player is not a ServerPlayer, so the request is silently
            // dropped there.
            if (rawPlayer instanceof ServerPlayer player) {
                // Recover server instance
                MinecraftServer server = player.serverLevel().getServer();
                // Pass the call to the manager
                PlayerCraftingManager.get(server).queueCraft(player, payload.targetItem(), payload.mode());
            }
        });
    }
}
