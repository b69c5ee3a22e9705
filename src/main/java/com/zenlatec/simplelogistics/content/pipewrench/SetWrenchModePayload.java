/*
 * Client-to-server packet carrying a wrench mode name. The server stores the name as received on
 * the wrench held in the main hand, or else in the offhand, and then syncs the inventory to the
 * client. PipeWrenchItem reads the stored string and parses it with WrenchMode.fromString on each
 * use.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import com.zenlatec.simplelogistics.core.registry.ModDataComponents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetWrenchModePayload(String modeName) implements CustomPacketPayload {
    public static final Type<SetWrenchModePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "set_wrench_mode"));

    /**
     * The mode travels as a single UTF-8 string, so the name is sent rather than an ordinal.
     */
    public static final StreamCodec<FriendlyByteBuf, SetWrenchModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SetWrenchModePayload::modeName,
            SetWrenchModePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SetWrenchModePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only handle requests from server players
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            // The main hand is checked first, so when both hands hold wrenches only the main-hand
            // one changes mode.
            ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (!(stack.getItem() instanceof PipeWrenchItem)) {
                stack = player.getItemInHand(InteractionHand.OFF_HAND);
            }

            if (stack.getItem() instanceof PipeWrenchItem) {
                // Store the selected mode on the wrench
                stack.set(ModDataComponents.WRENCH_MODE.get(), payload.modeName());

                // Sync the changed stack to the client
                player.inventoryMenu.broadcastChanges();
            }
        });
    }
}
