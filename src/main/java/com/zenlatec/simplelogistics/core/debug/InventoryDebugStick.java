/*
 * An item that, when used on a block, prints the block's item-handler contents for the clicked
 * face into the player's chat. The lookup and the messages happen only on the server side. The
 * header lists the position, the handler's class name as a click-to-copy line and the slot count,
 * followed by one line per slot.
 */
package com.zenlatec.simplelogistics.core.debug;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class InventoryDebugStick extends Item {

    public InventoryDebugStick(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();

        if (!level.isClientSide) {
            // The capability is queried for the clicked face, so one block can report a different
            // handler, or none, depending on the side used.
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, context.getClickedFace());

            if (handler != null && player != null) {
                int slots = handler.getSlots();
                String className = handler.getClass().getName();

                // The § sequences are Minecraft chat formatting codes that colour each part of the
                // message.
                player.sendSystemMessage(Component.literal("§6--- Inventory Debug: " + pos.toShortString() + " ---"));

                Component classMsg = Component.literal("§bClass: §f" + className)
                        .withStyle(Style.EMPTY
                                .withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, className))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to copy")))
                        );
                player.sendSystemMessage(classMsg);

                player.sendSystemMessage(Component.literal("§eTotal Slots: §f" + slots));

                // Each line shows the slot index, slot limit, stack count and display name. An
                // empty slot shows a count of 0 and the word Empty, for example "[3] Cap: 64 |
                // Items: 0 (Empty)".
                for (int i = 0; i < slots; i++) {
                    int limit = handler.getSlotLimit(i);
                    int count = handler.getStackInSlot(i).getCount();
                    String itemName = handler.getStackInSlot(i).isEmpty() ? "Empty" : handler.getStackInSlot(i).getHoverName().getString();

                    player.sendSystemMessage(Component.literal("§7[" + i + "] Cap: " + limit + " | Items: " + count + " (" + itemName + ")"));
                }
                player.sendSystemMessage(Component.literal("§6--------------------------------"));
            } else {
                if (player != null) {
                    player.sendSystemMessage(Component.literal("§c[Debug] No IItemHandler detected on this face."));
                }
            }
        }
        
        // SUCCESS is returned on both sides, whether or not a handler was found.
        return InteractionResult.SUCCESS;
    }
}
