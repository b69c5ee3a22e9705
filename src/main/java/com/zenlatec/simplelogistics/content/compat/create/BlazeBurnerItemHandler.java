package com.zenlatec.simplelogistics.content.compat.create;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * One insert-only slot that feeds a blaze heater: an inserted item is consumed as fuel when the
 * heater accepts it, one at a time. Nothing can be taken out.
 */
public class BlazeBurnerItemHandler implements IItemHandler {
    private final BlazeBurnerFuelSupport burner;

    public BlazeBurnerItemHandler(BlazeBurnerFuelSupport burner) {
        this.burner = burner;
    }

    @Override
    public int getSlots() {
        return 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !burner.sl$tryUpdateFuel(stack, false, simulate)) {
            return stack;
        }
        return stack.copyWithCount(stack.getCount() - 1);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return burner.sl$tryUpdateFuel(stack, false, true);
    }
}
