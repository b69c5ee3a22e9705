/*
 * Network payload carrying the item stack a client picked in the tag inspector. The codec writes
 * only the stack. handle applies it on the main thread to the sending player's open
 * TagInspectorMenu, and ignores it if a different menu is open.
 */
package com.zenlatec.simplelogistics.content.taginspector;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetTagInspectorItemPayload(ItemStack itemStack) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetTagInspectorItemPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "set_tag_inspector_item")
    );

    /**
     * Encodes and decodes the single stack with the registry-aware item stack codec, so item
     * components travel with it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetTagInspectorItemPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, SetTagInspectorItemPayload::itemStack,
            SetTagInspectorItemPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SetTagInspectorItemPayload data, final IPayloadContext context) {
        // Deferred to the main thread, since the player's open menu must not be touched from the
        // network thread.
        context.enqueueWork(() -> {
            AbstractContainerMenu containerMenu = context.player().containerMenu;
            if (containerMenu instanceof TagInspectorMenu tagMenu) {
                tagMenu.setGhostItem(data.itemStack());
            }
        });
    }
}
