package com.zenlatec.simplelogistics.content.taginspector;

import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Menu of the tag inspector. Slot 0 shows the ghost item under the screen's selector button; it can
 * be neither taken nor filled by hand, only set through setGhostItem. The player inventory follows
 * at 1-27 and the hotbar at 28-36.
 */
public class TagInspectorMenu extends AbstractContainerMenu {
    private static final int GHOST_X = 32;
    private static final int GHOST_Y = 37;

    /**
     * Held by the menu alone; the slot sync carries a server-side change to the client.
     */
    private final ItemStackHandler ghostHandler = new ItemStackHandler(1);

    // Client constructor: the menu opens with no extra data.
    public TagInspectorMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInv);
    }

    // Server constructor
    public TagInspectorMenu(int containerId, Inventory playerInv) {
        super(ModMenuTypes.TAG_INSPECTOR_MENU.get(), containerId);

        this.addSlot(new GhostSlot(ghostHandler, 0, GHOST_X, GHOST_Y));

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 90 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, 148));
        }
    }

    public ItemStack getGhostItem() {
        return ghostHandler.getStackInSlot(0);
    }

    /**
     * Stores a single copy, so the caller's stack is never shared.
     */
    public void setGhostItem(ItemStack stack) {
        ghostHandler.setStackInSlot(0, stack.copyWithCount(1));
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        return true;
    }

    private static class GhostSlot extends SlotItemHandler {
        public GhostSlot(IItemHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(@NotNull Player player) {
            return false;
        }
    }
}
