// Stand-in for Minecraft's ChestBlockEntity (27 slots, saved and loaded), written for the host's tests and tries;
// not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    private final ItemStackHandler items = new ItemStackHandler(27) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    // NeoForge's item handler providers for the vanilla containers; the host calls this when it fires the event.
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The handler is handed out as it is. NeoForge's own chest provider goes through the chest
        // block's container, so it spans both halves of a double chest.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> chest.items);
    }

    @Override
    public int getContainerSize() { return items.getSlots(); }

    @Override
    public ItemStack getItem(int slot) { return items.getStackInSlot(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) { return items.extractItem(slot, amount, false); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.setStackInSlot(slot, stack); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Items", items.serializeNBT(registries).get("Items"));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        items.deserializeNBT(registries, tag);
    }
}
