/*
 * Builds the menu for an autocrafter block: a 4x3 input grid, one main output, four single-item
 * upgrade slots and five extra output slots, all backed by the block entity's item handler,
 * followed by the player's inventory and hotbar. Five synced integers carry progress, maximum
 * progress, crafting state, recipe index and valid recipe count to the client. Clicking an empty
 * output slot sets or clears the target item instead of moving items, and menu buttons choose a
 * recipe by index. In both cases any stack the block entity hands back goes into the player's
 * inventory or is dropped.
 */
package com.zenlatec.simplelogistics.content.autocrafter;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.core.datagen.ModItemTagProvider;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutocrafterMenu extends AbstractContainerMenu {

    // Posições exatas
    private static final int OFFSET_X = 23;
    private static final int GRID_X = 8 + OFFSET_X;
    private static final int GRID_Y = 23 + 23;

    /**
     * Handler index of the main output. Handler slots 0 to 11 are the grid, 13 to 16 the upgrades
     * and 17 to 21 the extra outputs. With the block entity present, menu slots 0 to 21 mirror
     * these handler slots and the player's 36 slots take menu indexes 22 to 57.
     */
    private static final int OUTPUT_SLOT_INDEX = 12;
    private static final int UPGRADE_X = 6;
    private static final int UPGRADE_Y = 6;

    private final ContainerLevelAccess access;
    private final AutocrafterBlockEntity blockEntity;
    private final ContainerData data;

    /**
     * Client-side constructor: reads the block position sent with the open request and starts from
     * a blank five-value data holder, which addDataSlots keeps updated from the server.
     */
    public AutocrafterMenu(int containerId, Inventory playerInv, FriendlyByteBuf extraData) {
        this(containerId, playerInv, extraData.readBlockPos(), new SimpleContainerData(5));
    }

    public AutocrafterMenu(int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        super(ModMenuTypes.AUTOCRAFTER_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
        // Null when no block entity is at pos; then no machine slots are added and the player
        // inventory starts at menu index 0.
        this.blockEntity = (AutocrafterBlockEntity) playerInv.player.level().getBlockEntity(pos);
        this.data = data;

        if (this.blockEntity != null) {
            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 4; ++col) {
                    // Row-major index: row 1, col 2 gives handler slot 6, drawn at x 31 + 36 = 67,
                    // y 46 + 18 = 64.
                    int index = col + row * 4;
                    addSlot(new SlotItemHandler(blockEntity.getInventory(), index, GRID_X + col * 18, GRID_Y + row * 18) {
                        @Override
                        public void setChanged() {
                            super.setChanged();
                            // Writes the slot's current stack back through setStackInSlot so the
                            // block entity's handler records a change made through this slot.
                            AutocrafterMenu.this.blockEntity.getInventory().setStackInSlot(this.index, this.getItem());
                        }
                    });
                }
            }

            addSlot(new MainOutputSlot(blockEntity.getInventory(), OUTPUT_SLOT_INDEX, 157, 46));

            for (int i = 0; i < 4; i++) {
                final int slotIndex = 13 + i;
                addSlot(new SlotItemHandler(blockEntity.getInventory(), slotIndex, UPGRADE_X, UPGRADE_Y + i * 18) {
                    @Override
                    public boolean mayPlace(@NotNull ItemStack stack) {
                        // Uses the handler's own validity check for that slot, so the menu accepts
                        // exactly the items the handler does.
                        return AutocrafterMenu.this.blockEntity.getInventory().isItemValid(slotIndex, stack);
                    }

                    @Override
                    public int getMaxStackSize() { return 1; }

                    @Override
                    public void setChanged() {
                        super.setChanged();
                        AutocrafterMenu.this.blockEntity.getInventory().setStackInSlot(slotIndex, this.getItem());
                    }
                });
            }

            // Screen position of extra output i. Index 0 sits beside the main output at (157, 46),
            // and the others fill two more rows of a two-column grid below it.
            final int[] ex = {175, 157, 175, 157, 175};
            final int[] ey = {46, 64, 64, 82, 82};

            for (int i = 0; i < 5; i++) {
                addSlot(new ExtraOutputSlot(this, blockEntity.getInventory(), 17 + i, ex[i], ey[i], i));
            }
        }

        // --- INVENTÁRIO DO JOGADOR ---
        final int playerInvX = 8 + OFFSET_X;
        // The player rows sit 34 pixels lower than the usual 84 and 142, leaving room for the
        // taller machine area above.
        final int playerInvY = 84 + 34;
        final int hotbarY = 142 + 34;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory index col + row * 9 + 9 skips the hotbar indexes 0 to 8, which the
                // next loop adds last.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, playerInvX + col * 18, playerInvY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInv, col, playerInvX + col * 18, hotbarY));
        }
        // Fails when the data holds fewer than five values, since the getters below read indexes 0
        // to 4.
        checkContainerDataCount(data, 5);
        addDataSlots(data);
    }

    // --- GETTERS ---
    public int getProgress() { return data.get(0); }
    public int getMaxProgress() { return data.get(1); }
    public int getCraftingState() { return data.get(2); }
    public int getCurrentRecipeIndex() { return data.get(3); }
    public int getValidRecipeCount() { return data.get(4); }
    public BlockPos getBlockPos() { return blockEntity.getBlockPos(); }
    public ItemStack getOutputItem() { return blockEntity.getOutputItem(); }
    public float getSpeedMultiplier() { return blockEntity.getSpeedMultiplier(); }

    /**
     * Lists what a craft of the active recipe may yield besides the main result. It takes copies
     * of the recipe's additional results, then the crafting remainder of each non-empty
     * ingredient. A remainder equal in item and components to an entry already listed is skipped,
     * so two ingredients that leave the same container add one stack. Returns an empty list when
     * no recipe is active.
     */
    public List<ItemStack> getExpectedExtraOutputs() {
        AutocrafterRecipe recipe = getActiveRecipe();
        if (recipe == null) return List.of();
        List<ItemStack> extras = new ArrayList<>();
        if (recipe.getAdditionalResults() != null) {
            for (AutocrafterRecipe.ChanceResult cr : recipe.getAdditionalResults()) extras.add(cr.stack().copy());
        }
        for (Ingredient ing : recipe.getIngredients()) {
            if (!ing.isEmpty()) {
                ItemStack[] items = ing.getItems();
                if (items.length > 0) {
                    // Only the ingredient's first listed item is checked for a remainder; its
                    // other alternatives are ignored.
                    ItemStack representative = items[0];
                    if (representative.hasCraftingRemainingItem()) {
                        ItemStack remainder = representative.getCraftingRemainingItem();
                        boolean alreadyExists = false;
                        for (ItemStack existing : extras) {
                            if (ItemStack.isSameItemSameComponents(existing, remainder)) {
                                alreadyExists = true;
                                break;
                            }
                        }
                        if (!alreadyExists) extras.add(remainder.copy());
                    }
                }
            }
        }
        return extras;
    }

    /**
     * On the client, looks up the recipe index synced in data slot 3 on the client's copy of the
     * block entity. On the server, asks the block entity for its current recipe directly.
     */
    @Nullable
    public AutocrafterRecipe getActiveRecipe() {
        if (blockEntity == null) return null;
        if (blockEntity.getLevel().isClientSide) {
            int index = getCurrentRecipeIndex();
            return blockEntity.getRecipe(index);
        }
        return blockEntity.getCurrentRecipe();
    }

    // --- LÓGICA DE INTERAÇÃO (CLICK) ---
    @Override
    public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player player) {
        // A click on an output slot that holds nothing never reaches the default handling. With a
        // stack on the cursor, that stack becomes the target output; a right-click with an empty
        // cursor clears the target; any other click there does nothing.
        if (slotId >= 0 && slotId < this.slots.size()) {
            Slot slot = this.slots.get(slotId);

            if (slot instanceof MainOutputSlot || slot instanceof ExtraOutputSlot) {
                ItemStack carried = getCarried();

                // Slot de saída vazio: clicar define (ou limpa, com botão direito) o item alvo
                if (!slot.hasItem()) {
                    List<ItemStack> rejectedItems = List.of();
                    if (!carried.isEmpty()) {
                        rejectedItems = blockEntity.setOutputItem(carried);
                    } else if (button == 1 && clickType == ClickType.PICKUP) {
                        rejectedItems = blockEntity.setOutputItem(ItemStack.EMPTY);
                    }
                    if (!rejectedItems.isEmpty()) {
                        for (ItemStack reject : rejectedItems) {
                            if (!player.getInventory().add(reject)) {
                                player.drop(reject, false);
                            }
                        }
                    }
                    return;
                }
            }
        }
        // Filled output slots, machine and player slots, and out-of-range ids such as clicks
        // outside the window all use vanilla handling.
        super.clicked(slotId, button, clickType, player);
        // Menu slots 13 to 16 are the upgrade slots, so the block entity is notified after the
        // default click may have changed them.
        if (slotId >= 13 && slotId <= 16) {
            if (this.blockEntity != null) this.blockEntity.handleUpgradeChange();
        }
    }

    @NotNull
    @Override
    public ItemStack quickMoveStack(@NotNull Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) return ItemStack.EMPTY;
        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack copyOfSourceStack = sourceStack.copy();
        boolean isUpgradeAction = false;

        if (index < 22) {
            if (!this.moveItemStackTo(sourceStack, 22, 58, true)) return ItemStack.EMPTY;
            if (index >= 13 && index <= 16) isUpgradeAction = true;
        }
        else {
            if (sourceStack.is(ModItemTagProvider.AUTOCRAFTER_UPGRADES) || sourceStack.is(ModItemTagProvider.UPGRADES)) {
                if (moveItemStackTo(sourceStack, 13, 17, false)) {
                    isUpgradeAction = true;
                } else {
                    if (!moveItemStackTo(sourceStack, 0, 12, false)) return ItemStack.EMPTY;
                }
            } else {
                if (!moveItemStackTo(sourceStack, 0, 12, false)) return ItemStack.EMPTY;
            }
        }

        if (sourceStack.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }
        // An unchanged count means nothing moved, for example into a full grid. Returning EMPTY
        // then stops the caller from retrying this slot.
        if (sourceStack.getCount() == copyOfSourceStack.getCount()) return ItemStack.EMPTY;

        // The flag is set both when a stack leaves slots 13 to 16 and when it enters them, so
        // either direction notifies the block entity.
        if (isUpgradeAction && this.blockEntity != null) {
            this.blockEntity.handleUpgradeChange();
        }

        sourceSlot.onTake(player, sourceStack);
        return copyOfSourceStack;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        // The default of true applies only when there is no level. Otherwise the menu closes once
        // the block at the position is no longer an autocrafter or the player is out of reach.
        return this.access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof AutocrafterBlock
                && player.canInteractWithBlock(pos, 4.0), true);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id is passed on as a recipe index, and stacks the block entity returns go to
        // the player or are dropped. The click counts as handled whenever a block entity exists.
        if (blockEntity != null) {
            List<ItemStack> rejects = blockEntity.setRecipeIndex(id);
            for (ItemStack stack : rejects) {
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            return true;
        }
        return super.clickMenuButton(player, id);
    }

    // --- SLOTS CLASSES ---
    public static class MainOutputSlot extends SlotItemHandler {
        public MainOutputSlot(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }
        @Override public boolean mayPickup(Player playerIn) { return true; }
        /**
         * Players may take from the output, but placing into it through the menu is refused.
         */
        @Override public boolean mayPlace(@NotNull ItemStack stack) { return false; }

        @Override
        public void setChanged() {
            super.setChanged();
            // Writes the slot's stack back only when the handler allows direct setting; a handler
            // that is not modifiable is left as it is.
            if (getItemHandler() instanceof IItemHandlerModifiable modifiable) {
                modifiable.setStackInSlot(getSlotIndex(), getItem());
            }
        }
    }

    public static class ExtraOutputSlot extends SlotItemHandler {
        private final AutocrafterMenu menu;
        /**
         * Position among the extra outputs, 0 to 4; it decides whether the slot is shown.
         */
        private final int extraIndex;

        public ExtraOutputSlot(AutocrafterMenu menu, IItemHandler itemHandler, int index, int xPosition, int yPosition, int extraIndex) {
            super(itemHandler, index, xPosition, yPosition);
            this.menu = menu;
            this.extraIndex = extraIndex;
        }

        public int getExtraIndex() { return extraIndex; }
        @Override public boolean mayPickup(Player playerIn) { return true; }
        @Override public boolean mayPlace(@NotNull ItemStack stack) { return false; }

        /**
         * Outputs are drawn in pairs, so the count is rounded up to even. No extras shows none of
         * these slots. One extra gives 2 outputs and shows index 0 only. Two extras give 3,
         * rounded to 4, and show indexes 0 to 2. Five give 6 and show all five. The list is
         * recomputed on every call.
         */
        public boolean isActive() {
            int numOutputs = 1 + menu.getExpectedExtraOutputs().size();
            int slotsToDraw = (numOutputs <= 1) ? 1 : ((numOutputs % 2 == 0) ? numOutputs : numOutputs + 1);
            return extraIndex + 1 < slotsToDraw;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            if (getItemHandler() instanceof IItemHandlerModifiable modifiable) {
                modifiable.setStackInSlot(getSlotIndex(), getItem());
            }
        }
    }
}
