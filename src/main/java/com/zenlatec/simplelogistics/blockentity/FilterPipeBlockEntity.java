/*
 * Block entity for a filter pipe that holds a single reference stack; matches compares both item
 * and components against it, and an empty filter matches nothing. Setting or clearing the filter
 * marks the entity changed and sends a block update. On the server, it also asks PipeNetwork to
 * recheck every inventory on an INSERT side. The filter is saved under the "Filter" key and
 * included in the client update tag.
 */
package com.zenlatec.simplelogistics.blockentity;

import com.zenlatec.simplelogistics.block.PipeBlock;
import com.zenlatec.simplelogistics.block.PipeConnection;
import com.zenlatec.simplelogistics.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class FilterPipeBlockEntity extends PipeBlockEntity {

    /**
     * This is never null; ItemStack.EMPTY means no filter is set.
     */
    private ItemStack filterStack = ItemStack.EMPTY;

    public FilterPipeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.FILTER_PIPE_BE.get(), pos, blockState);
    }

    // --- GESTIÓN DEL FILTRO ---

    public ItemStack getFilter() {
        return filterStack;
    }

    public void setFilter(ItemStack stack) {
        // Only a single-item copy is stored, so a 64-item stack passed in is kept as a count of 1
        // and the caller's stack is not held.
        this.filterStack = stack.copyWithCount(1);
        System.out.println("[Debug] Filtro establecido en: " + filterStack.getHoverName().getString());
        onFilterChanged();
    }

    public void clearFilter() {
        this.filterStack = ItemStack.EMPTY;
        System.out.println("[Debug] Filtro limpiado.");
        onFilterChanged();
    }

    private void onFilterChanged() {
        setChanged();
        if (level != null) {
            // This block update gives clients the chance to pick up the new filter through
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            // Avisar a los inventarios conectados (ej: Hopper/Cofre) que revisen sus slots
            if (!level.isClientSide) {
                notifyConnectedInventories();
            }
        }
    }

    /**
     * Only INVENTORY_INSERT sides are notified; pipe, extract and empty sides are ignored.
     */
    private void notifyConnectedInventories() {
        BlockState state = getBlockState();
        for (Direction dir : Direction.values()) {
            PipeConnection connection = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
            if (connection == PipeConnection.INVENTORY_INSERT) {
                BlockPos targetPos = worldPosition.relative(dir);
                PipeNetwork.notifyInventoryUpdate(level, targetPos);
            }
        }
    }

    // --- LÓGICA DE FILTRADO ---

    public boolean matches(ItemStack stack) {
        // With no filter set, this always returns false rather than accepting everything.
        if (filterStack.isEmpty()) return false;

        // isSameItemSameComponents compara el Item Y sus datos (Components).
        return ItemStack.isSameItemSameComponents(this.filterStack, stack);
    }

    // --- PERSISTENCIA (SAVE/LOAD) ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // The key is written only when a filter is set, and loadAdditional treats a missing key as
        // no filter, so a cleared filter survives saving and loading.
        if (!filterStack.isEmpty()) {
            // Serializamos el stack completo (incluyendo nombre custom y encantamientos)
            tag.put("Filter", filterStack.save(provider));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        if (tag.contains("Filter")) {
            // Cargamos el stack
            filterStack = ItemStack.parseOptional(provider, tag.getCompound("Filter"));
        } else {
            // A missing key resets the filter, which matches saveAdditional leaving the key out
            // when the filter is empty.
            filterStack = ItemStack.EMPTY;
        }
    }

    // --- SINCRONIZACIÓN (CLIENTE) ---

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = super.getUpdateTag(provider);
        // As with saving, an empty filter adds no key, and loadAdditional reads that absence as an
        // empty filter.
        if (!filterStack.isEmpty()) {
            tag.put("Filter", filterStack.save(provider));
        }
        return tag;
    }
}
