// Stand-in for Create's BlazeBurnerBlockEntity, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.burner;

import com.simibubi.create.foundation.blockEntity.SyncedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlazeBurnerBlockEntity extends SyncedBlockEntity {
    public BlazeBurnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // True when the item is (or, when simulating, would be) taken as fuel. The stand-in has no fuel values: it
    // takes any item and keeps no count of it.
    protected boolean tryUpdateFuel(ItemStack stack, boolean forceOverflow, boolean simulate) {
        if (stack.isEmpty()) return false;
        if (!simulate) {
            setChanged();
            sendData();
        }
        return true;
    }
}
