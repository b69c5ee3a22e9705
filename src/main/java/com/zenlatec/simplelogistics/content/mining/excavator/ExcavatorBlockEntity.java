/*
 * Runs one excavator. It looks up the configured recipe for the block beneath it and asks the
 * per-level ExcavatorManager whether that block belongs to a connected deposit that is large
 * enough. updateMachineState stores the two answers in validRecipe and enoughBlocks, sets the
 * preview drop, and clears progress when either answer is false. serverTick counts progress up to
 * maxProgress, and finishMining then places one drop in output slot 0. setRemoved unregisters the
 * position from the manager, and both flags are saved and loaded with the block entity.
 */
package com.zenlatec.simplelogistics.content.mining.excavator;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ExcavatorBlockEntity extends AbstractDrillBlockEntity {
    /**
     * True when the block below has a configured recipe; set only by updateMachineState or by
     * loading saved data.
     */
    private boolean validRecipe = false;
    /**
     * True when the manager reports the connected deposit as valid. Together with validRecipe it
     * gates mining.
     */
    private boolean enoughBlocks = false;

    public ExcavatorBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.EXCAVATOR_BE.get(), pos, blockState);
    }

    @Override
    protected int getBaseMiningTicks() {
        // The recipe duration comes from the block directly below. Without a level or a recipe,
        // 1200 ticks is the fallback.
        if (this.level != null) {
            Block block = this.level.getBlockState(this.worldPosition.below()).getBlock();
            ModConfig.ExcavatorData recipeData = ModConfig.EXCAVATOR_BLOCKS.getRecipe(block);
            if (recipeData != null) {
                return recipeData.ticks();
            }
        }
        return 1200;
    }

    @Override
    public void updateMachineState() {
        // The manager is saved data of a ServerLevel, so the state is only worked out on the
        // server.
        if (this.level == null || this.level.isClientSide || !(this.level instanceof ServerLevel serverLevel)) return;

        BlockState belowState = this.level.getBlockState(this.worldPosition.below());
        Block block = belowState.getBlock();
        ModConfig.ExcavatorData recipeData = ModConfig.EXCAVATOR_BLOCKS.getRecipe(block);

        if (recipeData != null) {
            this.validRecipe = true;
            // registerExcavator returns true only when the deposit holds at least the configured
            // required number of blocks.
            this.enoughBlocks = ExcavatorManager.get(serverLevel).registerExcavator(this.worldPosition, block);

            // The preview drop is set even when the deposit is scarce, so the menu can still show
            // what the base would yield.
            this.previewItemId = Item.getId(recipeData.drop());
            if (this.enoughBlocks) {
                this.handleUpgradeChange();
            }
            else {
                // A maxProgress of 0 marks the timing as not yet computed. serverTick rebuilds it
                // once both flags are true.
                this.progress = 0;
                this.maxProgress = 0;
            }
        }
        else {
            ExcavatorManager.get(serverLevel).removeExcavator(this.worldPosition);
            this.validRecipe = false;
            this.enoughBlocks = false;
            this.previewItemId = Item.getId(Items.AIR);
            this.progress = 0;
            this.maxProgress = 0;
        }

        this.setChanged();
        this.syncBlock();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (this.level instanceof ServerLevel serverLevel) {
            ExcavatorManager.get(serverLevel).removeExcavator(this.worldPosition);
        }
    }

    @Override
    public boolean isMining() {
        // Mining needs a recipe, a big enough deposit and room in the output slot. If any one is
        // missing, serverTick stops before counting.
        return this.validRecipe && this.enoughBlocks && !this.hasFullOutput();
    }

    @Override
    public boolean hasFullOutput() {
        ItemStack currentOutput = this.inventory.getStackInSlot(0);
        // An empty slot is never full. For example, 64 of an item whose max stack size is 64
        // counts as full.
        return !currentOutput.isEmpty() && currentOutput.getCount() >= currentOutput.getMaxStackSize();
    }

    @Override
    public int getMachineState() {
        // The codes are checked in this order, so an invalid base outranks scarcity, and scarcity
        // outranks a full output.
        if (!this.validRecipe) return 1; // Invalid Base
        if (!this.enoughBlocks) return 2; // Scarce
        if (this.hasFullOutput()) return 3; // Full
        return 0; // Working
    }

    @Override
    protected void serverTick(Level tickLevel, BlockPos pos, BlockState state) {
        // A loaded or freshly validated excavator can have maxProgress 0, so handleUpgradeChange
        // is called before the first count.
        if (this.maxProgress == 0 && this.validRecipe && this.enoughBlocks) {
            handleUpgradeChange();
        }

        if (!isMining()) return;

        this.progress++;

        // With maxProgress 1200, the increment above makes the 1200th mining tick finish the
        // cycle.
        if (this.progress >= this.maxProgress) {
            this.finishMining();
        }
    }

    private void finishMining() {
        // A preview id of zero or below yields nothing and leaves progress unreset.
        if (this.previewItemId <= 0) return;

        Item itemToDrop = Item.byId(this.previewItemId);
        ItemStack dropStack = new ItemStack(itemToDrop);
        ItemStack current = this.inventory.getStackInSlot(0);

        // If the slot holds a different item, or the drop would overflow the stack, nothing is
        // inserted, but progress still resets below.
        if (current.isEmpty()) {
            this.inventory.setStackInSlot(0, dropStack);
        } else if (ItemStack.isSameItemSameComponents(current, dropStack) && current.getCount() + dropStack.getCount() <= current.getMaxStackSize()) {
            current.grow(dropStack.getCount());
            this.inventory.setStackInSlot(0, current);
        }

        this.progress = 0;
        this.setChanged();
        this.syncBlock();
    }

    @Override
    protected void saveExtraData(CompoundTag tag, HolderLookup.Provider registries) {
        // The flags are persisted so the machine state is known after loading, before any
        // re-registration.
        tag.putBoolean("ValidRecipe", validRecipe);
        tag.putBoolean("EnoughBlocks", enoughBlocks);
    }

    @Override
    protected void loadExtraData(CompoundTag tag, HolderLookup.Provider registries) {
        this.validRecipe = tag.getBoolean("ValidRecipe");
        this.enoughBlocks = tag.getBoolean("EnoughBlocks");
    }

    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // dataAccess is the same data holder that the menu reads to show progress and state.
        return new ExcavatorMenu(id, playerInv, this.worldPosition, this.dataAccess);
    }
}
