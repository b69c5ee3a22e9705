package com.zenlatec.simplelogistics.content.upgrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Interface for block entities that support speed upgrades.
 *
 * <p>Implement this interface on machine block entities that should accept
 * {@link SpeedUpgradeItem} instances. The implementing class is responsible
 * for overriding {@link #onUpgradeInserted()} to trigger whatever timer
 * recalculation is appropriate for the machine.</p>
 *
 * <p>A machine may hold multiple speed upgrades simultaneously. When no
 * upgrade slot is free, or at least two upgrades are already installed,
 * {@link #tryInsertSpeedUpgrade} swaps out an installed upgrade and returns
 * it to the player.</p>
 */
public interface ISpeedUpgradable {

    /** Returns the item handler containing the machine's inventory slots. */
    ItemStackHandler getInventory();

    /** The first slot index reserved for upgrade items. */
    int getUpgradeSlotStart();

    /** One past the last slot index reserved for upgrade items. */
    int getUpgradeSlotEnd();

    /**
     * Called after a speed upgrade has been inserted into the machine's
     * upgrade slots. Implementations should recompute cooldowns/timers here.
     */
    void onUpgradeInserted();

    /**
     * Collects all {@link SpeedUpgradeItem} stacks currently occupying the
     * machine's upgrade slots.
     *
     * @return a list of speed upgrade ItemStacks (may be empty, never null)
     */
    default List<ItemStack> getSpeedUpgrades() {
        // The handler's stacks are added as getStackInSlot returns them, without copying. Only
        // SpeedUpgradeItem stacks inside the upgrade range are collected.
        List<ItemStack> upgrades = new ArrayList<>();
        for (int i = getUpgradeSlotStart(); i < getUpgradeSlotEnd(); i++) {
            ItemStack stack = getInventory().getStackInSlot(i);
            if (!stack.isEmpty() && stack.getItem() instanceof SpeedUpgradeItem) {
                upgrades.add(stack);
            }
        }
        return upgrades;
    }

    /**
     * Attempts to insert a speed upgrade from a player's held stack into the
     * machine's upgrade slots.
     *
     * <p>Rules:</p>
     * <ul>
     *   <li>The stack must be a {@link SpeedUpgradeItem}.</li>
     *   <li>If fewer than two upgrades are installed and an upgrade slot is
     *       empty, the item is placed in the first empty slot.</li>
     *   <li>Otherwise the first installed upgrade that differs from the held
     *       one is returned to the player and the new one is placed in its
     *       slot.</li>
     *   <li>If every installed upgrade equals the held one, nothing happens.</li>
     * </ul>
     * <p>One item is consumed from the player's hand unless in Creative mode.</p>
     *
     * @param data      the stack from the player's hand
     * @param player    the interacting player
     * @param level     the world level (may be null)
     * @param pos       the machine's position (for sound playback)
     * @return          a sided success if inserted, otherwise
     *                  {@code PASS_TO_DEFAULT_BLOCK_INTERACTION}
     */
    default ItemInteractionResult tryInsertSpeedUpgrade(ItemStack data, Player player, Level level, BlockPos pos) {
        if (!(data.getItem() instanceof SpeedUpgradeItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        ItemStackHandler inv = getInventory();
        // -1 means no empty upgrade slot was seen. Only the first empty slot is kept, so upgrades
        // fill from getUpgradeSlotStart upward.
        int emptySlot = -1;
        List<Integer> filledSlots = new ArrayList<>();

        for (int i = getUpgradeSlotStart(); i < getUpgradeSlotEnd(); i++) {
            ItemStack existing = inv.getStackInSlot(i);
            if (existing.isEmpty()) {
                if (emptySlot == -1) {
                    emptySlot = i;
                }
            } else if (existing.getItem() instanceof SpeedUpgradeItem) {
                // Non-empty slots holding other items are neither counted nor ever swapped out.
                filledSlots.add(i);
            }
        }

        int targetSlot = -1;
        ItemStack oldStack = ItemStack.EMPTY;

        // With two or more upgrades installed, a free slot is ignored and the code swaps instead.
        // For example, with three slots, two filled and one empty, the new upgrade replaces an
        // installed one.
        if (filledSlots.size() < 2 && emptySlot != -1) {
            // Free slot available and fewer than two upgrades — use it
            targetSlot = emptySlot;
        } else {
            // Swap out the first installed upgrade that differs from the held one
            for (int i : filledSlots) {
                ItemStack current = inv.getStackInSlot(i);
                // An identical upgrade is skipped so a like-for-like swap never happens. If every
                // installed upgrade matches, targetSlot stays -1.
                if (ItemStack.isSameItemSameComponents(current, data)) {
                    continue;
                }
                targetSlot = i;
                // The copy is taken before setStackInSlot overwrites the slot, so the returned
                // stack survives.
                oldStack = current.copy();
                break;
            }
        }

        if (targetSlot != -1) {
            // This copy must come before shrink. If the held count is 1, shrinking first would
            // leave nothing to copy.
            inv.setStackInSlot(targetSlot, data.copyWithCount(1));
            if (!player.getAbilities().instabuild) {
                data.shrink(1);
            }
            // If add cannot place the stack, what remains is dropped at the player.
            if (!oldStack.isEmpty() && !player.getInventory().add(oldStack)) {
                player.drop(oldStack, false);
            }
            onUpgradeInserted();
            if (level != null) {
                level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
            // A null level is treated as the server side.
            return ItemInteractionResult.sidedSuccess(level != null && level.isClientSide);
        }

        // This is reached when nothing was free to fill or swap, including an empty upgrade range.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
