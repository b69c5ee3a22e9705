package com.zenlatec.simplelogistics.content.taginspector;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Opens the tag inspector, which lists the item tags and filter attributes of an item the player
 * picks. The item itself holds no state.
 */
public class TagInspectorItem extends Item {

    public TagInspectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // The menu needs no extra data, so nothing is written to the buffer.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, p) -> new TagInspectorMenu(containerId, playerInventory),
                    stack.getHoverName()), (RegistryFriendlyByteBuf buf) -> { });
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
