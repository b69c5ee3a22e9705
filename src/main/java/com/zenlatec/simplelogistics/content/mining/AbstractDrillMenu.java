package com.zenlatec.simplelogistics.content.mining;

import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Shared menu of the drill and the excavator. With a block entity, menu slot 0 is the output and 1-2
 * the upgrades (AbstractDrillScreen relies on these indices); the player inventory follows at 3-29
 * and the hotbar at 30-38.
 */
public abstract class AbstractDrillMenu extends AbstractContainerMenu {

    // The screen is 23 px wider than a plain container, on the left, where the upgrade slots sit.
    private static final int OFFSET_X = 23;
    private static final int OUTPUT_X = 157;
    private static final int OUTPUT_Y = 40;
    private static final int UPGRADE_X = 6;
    private static final int UPGRADE_Y = 6;
    private static final int MACHINE_SLOTS = 3;

    private final AbstractDrillBlockEntity blockEntity;
    private final ContainerData data;

    protected AbstractDrillMenu(MenuType<?> type, int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        super(type, containerId);
        // Null when the block entity is gone by the time the client opens the menu.
        this.blockEntity = playerInv.player.level().getBlockEntity(pos) instanceof AbstractDrillBlockEntity drill ? drill : null;
        this.data = data;

        if (this.blockEntity != null) {
            // The inventory refuses placing in slot 0 and anything but speed upgrades in 1-2.
            addSlot(new SlotItemHandler(blockEntity.getInventory(), 0, OUTPUT_X, OUTPUT_Y));
            for (int i = 0; i < 2; i++) {
                addSlot(new SlotItemHandler(blockEntity.getInventory(), 1 + i, UPGRADE_X, UPGRADE_Y + i * 18));
            }
        }

        final int playerInvX = 8 + OFFSET_X;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, playerInvX + col * 18, 91 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInv, col, playerInvX + col * 18, 149));
        }

        checkContainerDataCount(data, 4);
        addDataSlots(data);
    }

    public int getProgress() { return data.get(0); }
    public int getMaxProgress() { return data.get(1); }
    public int getState() { return data.get(2); }
    public AbstractDrillBlockEntity getBlockEntity() { return blockEntity; }

    /**
     * What the machine is producing, from the synced item id; EMPTY when there is nothing.
     */
    public ItemStack getTargetItem() {
        int id = data.get(3);
        // Id 0 is air, which also makes an empty stack.
        return id <= 0 ? ItemStack.EMPTY : new ItemStack(Item.byId(id));
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) return ItemStack.EMPTY;
        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack copyOfSourceStack = sourceStack.copy();
        int machineSlots = blockEntity != null ? MACHINE_SLOTS : 0;
        int end = this.slots.size();

        // Machine slots go to the player inventory, hotbar first. Speed upgrades go to the upgrade
        // slots; anything else moves between main inventory and hotbar.
        if (index < machineSlots) {
            if (!this.moveItemStackTo(sourceStack, machineSlots, end, true)) return ItemStack.EMPTY;
        } else {
            boolean moved = machineSlots > 0 && sourceStack.getItem() instanceof SpeedUpgradeItem
                    && this.moveItemStackTo(sourceStack, 1, MACHINE_SLOTS, false);
            if (!moved) {
                int hotbarStart = end - 9;
                if (index < hotbarStart) {
                    if (!this.moveItemStackTo(sourceStack, hotbarStart, end, false)) return ItemStack.EMPTY;
                } else if (!this.moveItemStackTo(sourceStack, machineSlots, hotbarStart, false)) {
                    return ItemStack.EMPTY;
                }
            }
        }

        if (sourceStack.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }
        // An unchanged count means nothing moved. Returning EMPTY stops the caller's repeat loop.
        if (sourceStack.getCount() == copyOfSourceStack.getCount()) return ItemStack.EMPTY;

        sourceSlot.onTake(player, sourceStack);
        return copyOfSourceStack;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        // A missing block entity closes the menu.
        return blockEntity != null && Container.stillValidBlockEntity(blockEntity, player);
    }
}
