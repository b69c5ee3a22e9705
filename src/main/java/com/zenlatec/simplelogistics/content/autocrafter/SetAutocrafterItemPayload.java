/*
 * Network message that sets an autocrafter's target output item, carrying a block position
 * followed by a stack that may be empty. The server-side handler runs on the main thread. It
 * applies the stack only when the position holds an autocrafter and the player's open autocrafter
 * menu is still valid and bound to that same block. Any items the block entity rejects are
 * returned to the player.
 */
package com.zenlatec.simplelogistics.content.autocrafter;

import com.zenlatec.simplelogistics.SimpleLogistics;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetAutocrafterItemPayload(BlockPos pos, ItemStack stack) implements CustomPacketPayload {

    public static final Type<SetAutocrafterItemPayload> TYPE =
            new Type<>(SimpleLogistics.getRL("set_autocrafter_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetAutocrafterItemPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> encode(buffer, payload),
                    buffer -> decode(buffer)
            );

    private static void encode(RegistryFriendlyByteBuf buffer, SetAutocrafterItemPayload payload) {
        buffer.writeBlockPos(payload.pos);
        // The optional codec also encodes an empty stack, so the same message can clear the
        // target.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, payload.stack);
    }

    private static SetAutocrafterItemPayload decode(RegistryFriendlyByteBuf buffer) {
        return new SetAutocrafterItemPayload(buffer.readBlockPos(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
    }

    public static void handle(final SetAutocrafterItemPayload payload, final IPayloadContext context) {
        // Queued to the main thread rather than run where the packet arrives, since the work reads
        // and changes world state.
        context.enqueueWork(() -> {
            Player player = context.player();
            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos);

            // Every check must pass, so a position other than that of the player's open, in-reach
            // autocrafter menu changes nothing.
            if (blockEntity instanceof AutocrafterBlockEntity autocrafter
                    && player.containerMenu instanceof AutocrafterMenu menu
                    && menu.stillValid(player)
                    && autocrafter.getBlockPos().equals(menu.getBlockPos())) {
                List<ItemStack> rejectedItems = autocrafter.setOutputItem(payload.stack);

                if (!rejectedItems.isEmpty()) {
                    for (ItemStack reject : rejectedItems) {
                        // placeItemBackInInventory adds the stack to the inventory and drops
                        // whatever does not fit.
                        player.getInventory().placeItemBackInInventory(reject);
                    }
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
