/*
 * Runs a block that repeatedly crafts one chosen target item. The player picks the output, the
 * recipes for it are fetched and sorted, and ingredients in twelve input slots are consumed into a
 * timed craft whose results land in a main output slot and five extra output slots. The server
 * tick recomputes a numeric crafting state only after inventory, redstone or recipe-cache changes,
 * then advances progress and deposits results once the timer fills. Inventory callbacks, upgrade
 * changes and recipe selection all feed shared dirty and sync flags, and a batching flag defers
 * their side effects to one setChanged and block update. Face render masks and quarter-turn
 * rotations are stored alongside and sent to clients in the full save tag.
 */
package com.zenlatec.simplelogistics.content.autocrafter;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.autocrafter.client.AutocrafterClientHandler;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.upgrade.ISpeedUpgradable;
import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;
import com.zenlatec.simplelogistics.core.datagen.ModItemTagProvider;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutocrafterBlockEntity extends BlockEntity implements MenuProvider, ISpeedUpgradable {
    //region Constants & State Definitions
    public static final int STATE_NO_RECIPE = 0;
    public static final int STATE_MISSING_INGREDIENTS = 1;
    public static final int STATE_OUTPUT_FULL = 2;
    public static final int STATE_WORKING = 3;
    public static final int STATE_REDSTONE_DISABLED = 4;
    public static final int STATE_MISSING_UPGRADE = 5;

    /**
     * The 22-slot inventory is laid out as ingredient slots 0-11, the main output at 12, upgrade
     * slots 13-16 and extra outputs 17-21; the upgrade loops below use EXTRA_OUTPUT_START as the
     * exclusive end of the upgrade range.
     */
    private static final int OUTPUT_SLOT = 12;
    private static final int UPGRADE_SLOT_START = 13;

    //endregion

    //region Fields
    private List<AutocrafterRecipe> matchingRecipes = new ArrayList<>();
    /**
     * Size of matchingRecipes after the last checkRecipe, kept as an int so the menu's
     * ContainerData can carry it; updateCraftingState treats 0 as no recipe.
     */
    public int validRecipeCount = 0;
    /**
     * Holds one of the STATE_ constants, recomputed by updateCraftingState; serverTick also
     * compares it with the redstone signal to detect power changes.
     */
    private int craftingState = STATE_NO_RECIPE;
    /**
     * Target item chosen by the player, stored with count 1; checkRecipe looks up recipes by it
     * and getItemToRender returns it.
     */
    private ItemStack outputItem = ItemStack.EMPTY;
    private int currentRecipeIndex = 0;
    private int progress = 0;
    /**
     * Ticks a craft needs; it starts at Integer.MAX_VALUE so the progress ratio in
     * updateMaxProgress is effectively zero until startCrafting sets a real value.
     */
    private int maxProgress = Integer.MAX_VALUE;
    /**
     * Main result rolled when the craft started and held until tryDepositResult places it; it is
     * empty when the chance roll produced nothing.
     */
    private ItemStack processingResult = ItemStack.EMPTY;
    private boolean isCrafting = false;
    private boolean isPlayingSound = false;
    /**
     * Recipe cache version last matched against; -1 makes the first server tick re-run checkRecipe
     * whenever the cache reports any other version.
     */
    private int lastRecipeVersion = -1;

    /**
     * One bit per Direction ordinal. renderMask holds faces actually drawn, while activeFacesMask
     * holds faces the player switched on, which are drawn only while the neighbouring face is not
     * sturdy.
     */
    private byte renderMask = 0;
    private byte activeFacesMask = 0;
    /**
     * Quarter turns, 0 to 3, indexed by Direction ordinal and read by getFaceRotation.
     */
    private byte[] faceRotations = new byte[6];

    /**
     * Set during loadAdditional so checkRecipe returns early while fields are only partly
     * restored.
     */
    private boolean isLoading = false;

    /**
     * Key from getRecipeStringIdentifier for the chosen recipe; checkRecipe searches for it to
     * find the same recipe after the list is rebuilt or reordered, rather than relying on the
     * index alone.
     */
    private String savedRecipeIdentifier = "";

    public static final int EXTRA_OUTPUT_START = 17;
    public static final int EXTRA_OUTPUT_COUNT = 5;

    /**
     * Extra outputs rolled at craft start, positional: entry i is deposited into slot
     * EXTRA_OUTPUT_START + i.
     */
    private final List<ItemStack> pendingExtraOutputs = new ArrayList<>();

    /**
     * While isBatching is true, inventory callbacks only record hasPendingChange and
     * hasPendingSync, and serverTick or the calling method then performs a single setChanged and
     * block update. inventoryChangedSinceLastCheck makes the next tick recompute the crafting
     * state and starts true so the first tick evaluates it.
     */
    private boolean isBatching = false;
    private boolean hasPendingChange = false;
    private boolean hasPendingSync = false;
    private boolean inventoryChangedSinceLastCheck = true;
    //endregion

    //region Inventory & Handlers
    private final ItemStackHandler inventory = new ItemStackHandler(12 + 1 + 4 + EXTRA_OUTPUT_COUNT) {
        // Any slot change marks the crafting state for re-evaluation. Outside a batch the entity
        // is marked dirty at once, and changes to the extra output slots also send a block update
        // to clients.
        @Override
        protected void onContentsChanged(int slot) {
            inventoryChangedSinceLastCheck = true;

            if (isBatching) {
                hasPendingChange = true;
                if (slot >= EXTRA_OUTPUT_START && slot < EXTRA_OUTPUT_START + EXTRA_OUTPUT_COUNT) {
                    hasPendingSync = true;
                }
            } else {
                setChanged();
                if (slot >= EXTRA_OUTPUT_START && slot < EXTRA_OUTPUT_START + EXTRA_OUTPUT_COUNT) {
                    syncBlock();
                }
            }
        }

        // Extra output slots refuse insertion outright. Ingredient slot i accepts only what the
        // current recipe's ingredient i tests true for, so with no recipe selected all twelve
        // ingredient slots refuse items, as do positions the recipe leaves empty. Slot 12 falls
        // through to the default check.
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (slot >= EXTRA_OUTPUT_START) return false;

            if (slot >= 0 && slot < 12) {
                AutocrafterRecipe recipe = getCurrentRecipe();
                if (recipe == null) return false;
                Ingredient ingredient = recipe.getIngredients().get(slot);
                return !ingredient.isEmpty() && ingredient.test(stack);
            }

            // Upgrade slots take tagged upgrade items only. A non-speed upgrade is refused when
            // the same item sits in another upgrade slot; a speed upgrade is refused once two
            // other slots hold speed upgrades, so at most two fit. Example: speed upgrades in 13
            // and 14, checking one for 15 counts 2 and returns false.
            if (slot >= UPGRADE_SLOT_START) {
                if (!stack.is(ModItemTagProvider.AUTOCRAFTER_UPGRADES) && !stack.is(ModItemTagProvider.UPGRADES)) {
                    return false;
                }

                boolean isSpeedUpgrade = stack.getItem() instanceof SpeedUpgradeItem;
                int speedUpgradeCount = 0;

                for (int i = UPGRADE_SLOT_START; i < EXTRA_OUTPUT_START; i++) {
                    if (i == slot) continue;
                    ItemStack slotStack = getStackInSlot(i);
                    if (!slotStack.isEmpty()) {
                        if (slotStack.getItem() instanceof SpeedUpgradeItem) {
                            speedUpgradeCount++;
                        }

                        if (!isSpeedUpgrade && ItemStack.isSameItem(slotStack, stack)) {
                            return false;
                        }
                    }
                }

                return !isSpeedUpgrade || speedUpgradeCount < 2;
            }

            return super.isItemValid(slot, stack);
        }

        // Upgrade slots hold one item each; every other slot uses the handler's default limit.
        @Override
        public int getSlotLimit(int slot) {
            if (slot >= UPGRADE_SLOT_START && slot < EXTRA_OUTPUT_START) {
                return 1;
            }
            return super.getSlotLimit(slot);
        }
    };

    /**
     * Outward view with 18 slots: 0-11 are ingredients, 12 is the main output and 13-17 map onto
     * the extra output slots 17-21, so the upgrade slots have no index here.
     */
    private final IItemHandlerModifiable itemHandler = new IItemHandlerModifiable() {
        @Override
        public int getSlots() {
            return 18;
        }

        // Example: outward slot 13 maps to 17 and 17 maps to 21, while 0-12 pass through
        // unchanged.
        private int mapSlot(int slot) {
            if (slot <= 12) return slot;
            return EXTRA_OUTPUT_START + (slot - 13);
        }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) {
            return inventory.getStackInSlot(mapSlot(slot));
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Insertion is accepted only for ingredient slots, where the inner handler still
            // applies its isItemValid recipe check; any other index returns the stack untouched.
            if (slot >= 0 && slot < 12) {
                return inventory.insertItem(slot, stack, simulate);
            }
            return stack;
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Extraction works from slot 12 and the mapped extra outputs; ingredient slots return
            // EMPTY, so inputs cannot be pulled back out through this view.
            if (slot == OUTPUT_SLOT || slot >= UPGRADE_SLOT_START) {
                return inventory.extractItem(mapSlot(slot), amount, simulate);
            }
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            if (slot >= 0 && slot < 12) return inventory.getSlotLimit(slot);
            return inventory.getSlotLimit(mapSlot(slot));
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Extra output indices report false, matching insertItem, which hands their stacks
            // back unchanged.
            if (slot > 12) return false;
            return inventory.isItemValid(slot, stack);
        }

        @Override
        public void setStackInSlot(int i, @NotNull ItemStack itemStack) {
            inventory.setStackInSlot(mapSlot(i), itemStack);
        }
    };

    public IItemHandler getHandler() {
        return itemHandler;
    }

    /**
     * Five ints shared with the menu: 0 progress, 1 maxProgress, 2 craftingState, 3
     * currentRecipeIndex, 4 validRecipeCount; set writes the same fields directly by index.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int pIndex) {
            return switch (pIndex) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> craftingState;
                case 3 -> currentRecipeIndex;
                case 4 -> validRecipeCount;
                default -> 0;
            };
        }

        @Override
        public void set(int pIndex, int pValue) {
            switch (pIndex) {
                case 0 -> progress = pValue;
                case 1 -> maxProgress = pValue;
                case 2 -> craftingState = pValue;
                case 3 -> currentRecipeIndex = pValue;
                case 4 -> validRecipeCount = pValue;
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };
    //endregion

    //region Basics & Overrides
    public AutocrafterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.AUTOCRAFTER_BE.get(), pos, blockState);
    }

    public float getFaceRotation(Direction dir) {
        // Converts stored quarter turns to degrees with a negative sign, e.g. 3 gives -270.
        return faceRotations[dir.ordinal()] * -90.0f;
    }

    /**
     * Resets the face setup so only the top face is active, drawn only when the block above does
     * not present a sturdy face downward; all other active bits and render bits are cleared.
     */
    public void updateAutoRenderMask() {
        if (level == null) return;

        activeFacesMask = (byte) (1 << Direction.UP.ordinal());
        Direction dir = Direction.UP;
        BlockPos sidePos = worldPosition.relative(dir);
        BlockState sideState = level.getBlockState(sidePos);

        renderMask = 0;

        if (!sideState.isFaceSturdy(level, sidePos, dir.getOpposite())) {
            renderMask |= (byte) (1 << dir.ordinal());
        }

        setChanged();
        syncBlock();
    }

    /**
     * Recomputes one face's render bit from its active bit and whether the neighbour's touching
     * face is sturdy, and syncs only if the bit changed. Example: an active top face under a solid
     * block gets its bit cleared.
     */
    public void updateFaceRenderMask(Direction dir) {
        if (level == null) return;
        int index = dir.ordinal();
        boolean wantsActive = (activeFacesMask & (1 << index)) != 0;

        BlockPos sidePos = worldPosition.relative(dir);
        BlockState sideState = level.getBlockState(sidePos);
        boolean isObstructed = sideState.isFaceSturdy(level, sidePos, dir.getOpposite());

        byte oldMask = renderMask;

        if (wantsActive && !isObstructed) {
            renderMask |= (byte) (1 << index);
        } else {
            renderMask &= (byte) ~(1 << index);
        }

        if (oldMask != renderMask) {
            setChanged();
            syncBlock();
        }
    }

    /**
     * Flips the face's active bit; switching it off resets its rotation so it comes back at 0 when
     * re-enabled.
     */
    public void toggleFace(Direction dir) {
        if (level == null) return;
        int index = dir.ordinal();

        activeFacesMask ^= (byte) (1 << index);

        if ((activeFacesMask & (1 << index)) == 0) {
            faceRotations[index] = 0;
        }

        updateFaceRenderMask(dir);

        setChanged();
        syncBlock();
    }

    /**
     * On a disabled face this enables it at rotation 0; on an enabled face it steps 0, 1, 2, 3 and
     * back to 0.
     */
    public void rotateFace(Direction dir) {
        if (level == null) return;
        int index = dir.ordinal();
        boolean isEnabled = (activeFacesMask & (1 << index)) != 0;

        if (!isEnabled) {
            activeFacesMask |= (byte) (1 << index);
            faceRotations[index] = 0;
            updateFaceRenderMask(dir);
        } else {
            if (faceRotations[index] < 3) {
                faceRotations[index]++;
            } else {
                faceRotations[index] = 0;
            }
        }

        setChanged();
        syncBlock();
    }

    public boolean shouldRenderFace(Direction dir) {
        return (renderMask & (1 << dir.ordinal())) != 0;
    }

    public boolean hasUpgrade(Item upgradeItem) {
        // AIR is rejected first because an empty stack reports AIR as its item and would otherwise
        // match any empty upgrade slot.
        if (upgradeItem == Items.AIR) return false;
        for (int i = UPGRADE_SLOT_START; i < EXTRA_OUTPUT_START; i++) {
            if (inventory.getStackInSlot(i).is(upgradeItem)) return true;
        }
        return false;
    }

    /**
     * Server-only reaction to upgrade changes. If the current recipe now lacks a required upgrade,
     * a running craft is abandoned by clearing progress, the rolled result and pending extras;
     * otherwise a running craft's duration is rescaled for the new speed.
     */
    public void handleUpgradeChange() {
        if (level == null || level.isClientSide) return;

        AutocrafterRecipe currentRecipe = getCurrentRecipe();
        if (currentRecipe != null) {
            boolean hasAllUpgrades = currentRecipe.getRequiredUpgrades().stream().allMatch(this::hasUpgrade);
            if (!hasAllUpgrades) {
                progress = 0;
                isCrafting = false;
                processingResult = ItemStack.EMPTY;
                pendingExtraOutputs.clear();
            } else if (isCrafting) {
                updateMaxProgress();
            }
        }
        inventoryChangedSinceLastCheck = true;
        syncBlock();
    }
    //endregion

    //region Ticking & Logic
    public static void tick(Level level, BlockPos pos, BlockState state, AutocrafterBlockEntity blockEntity) {
        // Both sides share one ticker: the client side only handles sound, and all crafting runs
        // in serverTick.
        if (level.isClientSide) {
            blockEntity.clientTick(level, pos, state);
        } else {
            blockEntity.serverTick(level, pos, state);
        }
    }

    public ItemStack getItemToRender() {
        return outputItem;
    }

    public int getCraftingState() {
        return craftingState;
    }

    public void setPlayingSound(boolean playing) {
        isPlayingSound = playing;
    }

    private void clientTick(Level ignoredlevel, BlockPos ignoredpos, BlockState ignoredstate) {
        // isPlayingSound, set through setPlayingSound, keeps a new sound from starting on every
        // tick while the state stays WORKING.
        if (craftingState == STATE_WORKING && !isPlayingSound && ModClientConfig.PLAY_AUTOCRAFTER_SOUNDS.get()) {
            AutocrafterClientHandler.playCraftingSound(this);
        }
    }

    public void serverTick(Level ignoredLevel, BlockPos ignoredpos, BlockState state) {
        boolean isDirty = false;
        boolean isRedstonePowered = state.getValue(AutocrafterBlock.POWERED);

        // A changed cache version means recipes were reloaded, so the list and selection are
        // rebuilt before the state is evaluated.
        if (lastRecipeVersion != AutocrafterRecipeCache.getVersion()) {
            checkRecipe();
            lastRecipeVersion = AutocrafterRecipeCache.getVersion();
            inventoryChangedSinceLastCheck = true;
        }

        // True when the POWERED property and the stored state disagree, e.g. powered while
        // WORKING, or unpowered while still REDSTONE_DISABLED; this forces re-evaluation even when
        // no slot changed.
        boolean redstoneChanged = isRedstonePowered != (craftingState == STATE_REDSTONE_DISABLED);

        // The state is recomputed only when something could have changed it, which spares the
        // ingredient and output scans on quiet ticks; a changed state is saved and sent to
        // clients.
        if (inventoryChangedSinceLastCheck || redstoneChanged) {
            int previousState = craftingState;
            updateCraftingState();
            inventoryChangedSinceLastCheck = false;

            if (craftingState != previousState) {
                isDirty = true;
                hasPendingSync = true;
            }
        }

        // A running craft gains one progress per tick only while WORKING. At maxProgress the
        // results are deposited inside a batch so the slot callbacks fold into the flags handled
        // below; if deposit fails the craft stays open at full progress and is tried again on
        // later ticks.
        if (isCrafting) {
            if (craftingState == STATE_WORKING) {
                progress++;
                if (progress >= maxProgress) {
                    isBatching = true;
                    if (tryDepositResult()) {
                        progress = 0;
                        processingResult = ItemStack.EMPTY;
                        isCrafting = false;
                        isDirty = true;
                        hasPendingSync = true;
                        inventoryChangedSinceLastCheck = true;
                    }
                    isBatching = false;
                }
            }
        } else {
            // An idle machine in WORKING state consumes ingredients and rolls results through
            // startCrafting; any other idle state drops leftover progress to 0.
            if (craftingState == STATE_WORKING) {
                isBatching = true;
                startCrafting();
                isBatching = false;
                isDirty = true;
                inventoryChangedSinceLastCheck = true;
            } else if (progress > 0) {
                progress = 0;
                isDirty = true;
            }
        }

        // Flags gathered during batches are applied here, giving at most one block update and one
        // setChanged per tick.
        if (hasPendingChange) {
            isDirty = true;
            hasPendingChange = false;
        }

        if (hasPendingSync) {
            syncBlock();
            hasPendingSync = false;
        }

        if (isDirty) {
            setChanged();
        }
    }

    /**
     * Checks run in priority order and the first failing one sets the state: redstone power, no
     * valid recipe, missing upgrade, then for a running craft only whether its rolled results fit,
     * otherwise ingredients and finally room for the recipe's unrolled results.
     */
    private void updateCraftingState() {
        if (getBlockState().getValue(AutocrafterBlock.POWERED)) {
            craftingState = STATE_REDSTONE_DISABLED;
            return;
        }

        if (validRecipeCount == 0 || currentRecipeIndex >= matchingRecipes.size()) {
            craftingState = STATE_NO_RECIPE;
            return;
        }

        AutocrafterRecipe recipe = matchingRecipes.get(currentRecipeIndex);

        boolean hasAllUpgrades = recipe.getRequiredUpgrades().stream().allMatch(this::hasUpgrade);
        if (!hasAllUpgrades) {
            craftingState = STATE_MISSING_UPGRADE;
            return;
        }

        // A running craft has already consumed its ingredients, so only room for its rolled
        // results decides between OUTPUT_FULL and WORKING.
        if (isCrafting) {
            if (!canDepositAll(processingResult, pendingExtraOutputs)) {
                craftingState = STATE_OUTPUT_FULL;
            } else {
                craftingState = STATE_WORKING;
            }
            return;
        }

        if (!hasValidIngredients()) {
            craftingState = STATE_MISSING_INGREDIENTS;
            return;
        }

        // Extras are checked at their full stack size before any chance roll, so a craft starts
        // only when the largest possible yield fits.
        List<ItemStack> extras = recipe.getAdditionalResults().stream().map(AutocrafterRecipe.ChanceResult::stack).toList();
        if (!canDepositAll(recipe.getResult(), extras)) {
            craftingState = STATE_OUTPUT_FULL;
            return;
        }

        craftingState = STATE_WORKING;
    }

    /**
     * The main result must merge into slot 12, and extra i must fit slot EXTRA_OUTPUT_START + i;
     * entries past the fifth are ignored and an empty slot accepts anything. Example: slot 17
     * holds 60 of an item with limit 64 and extra 0 is 8 of it, 68 exceeds 64, so false.
     */
    private boolean canDepositAll(ItemStack mainResult, List<ItemStack> extras) {
        if (!mainResult.isEmpty() && !canStackInOutput(mainResult)) {
            return false;
        }

        for (int i = 0; i < extras.size() && i < EXTRA_OUTPUT_COUNT; i++) {
            ItemStack v = extras.get(i);
            if (v.isEmpty()) continue;

            ItemStack inSlot = inventory.getStackInSlot(EXTRA_OUTPUT_START + i);
            if (!inSlot.isEmpty()) {
                if (!ItemStack.isSameItemSameComponents(inSlot, v)) {
                    return false;
                }

                if (inSlot.getCount() + v.getCount() > inSlot.getMaxStackSize()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rescales the craft duration while keeping the fraction already done. Duration is base speed
     * times the block multiplier divided by the product of speed upgrades, at least 1. Example:
     * base 200, block 1.0, upgrades 2.0 and 1.5 give 66; a craft at 50 of 100 moves to 33.
     */
    public void updateMaxProgress() {
        if (level == null || level.isClientSide || !isCrafting) return;
        if (currentRecipeIndex < 0 || currentRecipeIndex >= matchingRecipes.size()) return;

        AutocrafterRecipe recipe = matchingRecipes.get(currentRecipeIndex);
        float progressRatio = (float) this.progress / Math.max(1, this.maxProgress);

        float blockMultiplier = 1.0F;
        if (getBlockState().getBlock() instanceof AutocrafterBlock ab) {
            blockMultiplier = ab.getSpeedMultiplier();
        }
        float itemSpeedMultiplier = getSpeedUpgradeMultiplier();

        int newMaxProgress = (int) (recipe.getBaseCraftingSpeed() * blockMultiplier / itemSpeedMultiplier);
        newMaxProgress = Math.max(1, newMaxProgress);

        this.maxProgress = newMaxProgress;
        this.progress = (int) (progressRatio * this.maxProgress);

        setChanged();
    }

    /**
     * Each non-empty recipe position needs a stack that passes the ingredient test and holds at
     * least getCountFor(i) items; positions the recipe leaves empty are skipped.
     */
    private boolean hasValidIngredients() {
        AutocrafterRecipe recipe = getCurrentRecipe();
        if (recipe == null) return false;

        for (int i = 0; i < 12; i++) {
            Ingredient required = recipe.getIngredients().get(i);
            if (!required.isEmpty()) {
                ItemStack inSlot = inventory.getStackInSlot(i);
                int count = recipe.getCountFor(i);
                if (inSlot.isEmpty() || !required.test(inSlot) || inSlot.getCount() < count) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Consumes the ingredients and rolls all results for one craft. Remainders are collected
     * first, then routed back into ingredient slots that accept them, then into extra outputs; the
     * rolled extras wait in pendingExtraOutputs and the main result in processingResult until
     * tryDepositResult.
     */
    private void startCrafting() {
        AutocrafterRecipe recipe = getCurrentRecipe();
        if (recipe == null || level == null) return;

        this.isCrafting = true;

        List<ItemStack> remaindersToProcess = new ArrayList<>();

        for (int i = 0; i < 12; i++) {
            if (!recipe.getIngredients().get(i).isEmpty()) {
                ItemStack inSlot = inventory.getStackInSlot(i);
                int countToExtract = recipe.getCountFor(i);

                // A damage position uses up one item per craft whatever getCountFor says: the copy
                // taken before extraction loses 1 durability and returns as a remainder unless it
                // broke, and a non-damageable item returns unchanged.
                if (recipe.takesDamage(i)) {
                    ItemStack tool = inSlot.copyWithCount(1);
                    if (tool.isDamageableItem() && level instanceof ServerLevel serverLevel) {
                        tool.hurtAndBreak(1, serverLevel, null, item -> {});
                        if (!tool.isEmpty()) {
                            remaindersToProcess.add(tool);
                        }
                    } else {
                        remaindersToProcess.add(tool);
                    }
                    inventory.extractItem(i, 1, false);
                } else {
                    // Copies are taken from the live slot stack before extractItem shrinks it, one
                    // per consumed item, so a count of 3 with a container item yields three
                    // remainders.
                    for (int j = 0; j < countToExtract; j++) {
                        ItemStack singleItem = inSlot.copyWithCount(1);
                        if (singleItem.hasCraftingRemainingItem()) {
                            remaindersToProcess.add(singleItem.getCraftingRemainingItem());
                        }
                    }
                    inventory.extractItem(i, countToExtract, false);
                }
            }
        }

        ItemStack[] newExtras = new ItemStack[EXTRA_OUTPUT_COUNT];
        Arrays.fill(newExtras, ItemStack.EMPTY);

        // Additional results past the fifth are not rolled, and each rolled extra keeps its
        // position so extra i targets output slot EXTRA_OUTPUT_START + i.
        int fixedCount = Math.min(recipe.getAdditionalResults().size(), EXTRA_OUTPUT_COUNT);

        for (int i = 0; i < fixedCount; i++) {
            AutocrafterRecipe.ChanceResult cr = recipe.getAdditionalResults().get(i);

            float chance = cr.chance();

            // Chance is rolled per item, not once per stack: a stack of 4 at chance 0.25 rolls
            // four times and yields 0 to 4 items, and a chance of 0 or below yields nothing.
            if (chance >= 1.0F) {
                newExtras[i] = cr.stack().copy();
            } else if (chance > 0.0F) {
                int totalCount = cr.stack().getCount();
                int successCount = 0;

                for (int c = 0; c < totalCount; c++) {
                    if (level.random.nextFloat() <= chance) {
                        successCount++;
                    }
                }

                if (successCount > 0) {
                    newExtras[i] = cr.stack().copyWithCount(successCount);
                }
            }
        }

        // A remainder some ingredient accepts is first put back into those slots, with an empty
        // slot taking it all and a matching stack topped up to its limit, so a reusable tool
        // cycles back into the recipe.
        for (ItemStack remainder : remaindersToProcess) {
            ItemStack currentRemainder = remainder.copy();

            boolean isValidForRecipe = false;
            for (int i = 0; i < 12; i++) {
                if (!recipe.getIngredients().get(i).isEmpty() && recipe.getIngredients().get(i).test(currentRemainder)) {
                    isValidForRecipe = true;
                    break;
                }
            }

            if (isValidForRecipe) {
                for (int i = 0; i < 12 && !currentRemainder.isEmpty(); i++) {
                    if (!recipe.getIngredients().get(i).isEmpty() && recipe.getIngredients().get(i).test(currentRemainder)) {
                        ItemStack inSlot = inventory.getStackInSlot(i);
                        if (inSlot.isEmpty()) {
                            inventory.setStackInSlot(i, currentRemainder.copy());
                            currentRemainder = ItemStack.EMPTY;
                        } else if (ItemStack.isSameItemSameComponents(inSlot, currentRemainder)) {
                            int space = inSlot.getMaxStackSize() - inSlot.getCount();
                            if (space > 0) {
                                int toAdd = Math.min(space, currentRemainder.getCount());
                                inSlot.grow(toAdd);
                                currentRemainder.shrink(toAdd);
                            }
                        }
                    }
                }
            }

            // What is left merges into matching rolled extras, then takes the first empty position
            // from fixedCount on, so positions belonging to fixed extras stay reserved even when
            // their roll came up empty.
            if (!currentRemainder.isEmpty()) {
                boolean merged = false;
                for (int i = 0; i < EXTRA_OUTPUT_COUNT; i++) {
                    if (!newExtras[i].isEmpty() && ItemStack.isSameItemSameComponents(newExtras[i], currentRemainder)) {
                        int space = newExtras[i].getMaxStackSize() - newExtras[i].getCount();
                        if (space > 0) {
                            int toAdd = Math.min(space, currentRemainder.getCount());
                            newExtras[i].grow(toAdd);
                            currentRemainder.shrink(toAdd);
                            if (currentRemainder.isEmpty()) {
                                merged = true;
                                break;
                            }
                        }
                    }
                }

                if (!merged && !currentRemainder.isEmpty()) {
                    for (int i = fixedCount; i < EXTRA_OUTPUT_COUNT; i++) {
                        if (newExtras[i].isEmpty()) {
                            newExtras[i] = currentRemainder.copy();
                            currentRemainder.setCount(0);
                            break;
                        }
                    }
                }
            }
        }

        this.pendingExtraOutputs.clear();
        // pendingExtraOutputs always gets five entries, EMPTY where nothing was rolled, to match
        // the positional deposit.
        this.pendingExtraOutputs.addAll(Arrays.asList(newExtras).subList(0, EXTRA_OUTPUT_COUNT));

        // The main result uses the same per-item roll; e.g. a count of 2 at chance 0.5 can give 0,
        // 1 or 2, and 0 leaves processingResult empty so only extras are deposited.
        float resultChance = recipe.getResultChance();
        ItemStack mainResultCopy = recipe.getResult();

        if (resultChance >= 1.0F) {
            this.processingResult = mainResultCopy;
        } else if (resultChance > 0.0F) {
            int totalCount = mainResultCopy.getCount();
            int successCount = 0;

            for (int c = 0; c < totalCount; c++) {
                if (level.random.nextFloat() <= resultChance) {
                    successCount++;
                }
            }

            if (successCount > 0) {
                this.processingResult = mainResultCopy;
                this.processingResult.setCount(successCount);
            } else {
                this.processingResult = ItemStack.EMPTY;
            }
        } else {
            this.processingResult = ItemStack.EMPTY;
        }

        // Duration uses the same formula as updateMaxProgress, with progress restarting at 0.
        float blockMultiplier = (getBlockState().getBlock() instanceof AutocrafterBlock ab) ? ab.getSpeedMultiplier() : 1.0F;
        float itemSpeedMultiplier = getSpeedUpgradeMultiplier();

        int calculatedProgress = (int) (recipe.getBaseCraftingSpeed() * blockMultiplier / itemSpeedMultiplier);
        this.maxProgress = Math.max(1, calculatedProgress);
        this.progress = 0;
    }

    /**
     * Space is checked again because outputs may have changed since the state check. On success
     * existing stacks grow in place or empty slots receive copies, the pending results are cleared
     * and true is returned; otherwise nothing moves.
     */
    private boolean tryDepositResult() {
        if (!canDepositAll(processingResult, pendingExtraOutputs)) {
            return false;
        }

        if (!processingResult.isEmpty()) {
            ItemStack currentOutput = inventory.getStackInSlot(OUTPUT_SLOT);
            if (currentOutput.isEmpty()) {
                inventory.setStackInSlot(OUTPUT_SLOT, processingResult.copy());
            } else {
                currentOutput.grow(processingResult.getCount());
            }
            processingResult = ItemStack.EMPTY;
        }

        for (int i = 0; i < EXTRA_OUTPUT_COUNT && i < pendingExtraOutputs.size(); i++) {
            ItemStack v = pendingExtraOutputs.get(i);
            if (v.isEmpty()) continue;
            ItemStack inSlot = inventory.getStackInSlot(EXTRA_OUTPUT_START + i);
            if (inSlot.isEmpty()) {
                inventory.setStackInSlot(EXTRA_OUTPUT_START + i, v.copy());
            } else {
                inSlot.grow(v.getCount());
            }
        }
        pendingExtraOutputs.clear();
        return true;
    }

    /**
     * Multipliers combine as a product, so two 2.0 upgrades give 4.0 and no upgrades give 1.0.
     */
    public float getSpeedUpgradeMultiplier() {
        float totalMultiplier = 1.0F;
        for (int i = UPGRADE_SLOT_START; i < EXTRA_OUTPUT_START; i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty() && stack.getItem() instanceof SpeedUpgradeItem speedUpgrade) {
                totalMultiplier *= speedUpgrade.getSpeedMultiplier();
            }
        }
        return totalMultiplier;
    }

    /**
     * An empty output accepts any stack; otherwise item and components must match and the combined
     * count must stay within the max stack size.
     */
    private boolean canStackInOutput(ItemStack stack) {
        ItemStack current = inventory.getStackInSlot(OUTPUT_SLOT);
        if (current.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(current, stack)) return false;
        return current.getCount() + stack.getCount() <= current.getMaxStackSize();
    }
    //endregion

    //region Recipes & Static Utils
    @Override
    public ItemStackHandler getInventory() {
        // Returns the raw 22-slot handler, upgrade slots included, unlike the mapped 18-slot view
        // from getHandler.
        return inventory;
    }

    public ItemStack getOutputItem() {
        return outputItem;
    }

    /**
     * Choosing a new target resets the machine: the output slot's contents are returned, the
     * rolled result and progress are dropped, the extra output slots are emptied, selection goes
     * back to index 0 and the saved key is cleared so checkRecipe adopts the first sorted recipe.
     * Ingredients the new recipe rejects join the returned list; the same item and components
     * returns an empty list and changes nothing.
     */
    public List<ItemStack> setOutputItem(ItemStack stack) {
        if (ItemStack.isSameItemSameComponents(this.outputItem, stack)) return Collections.emptyList();

        isBatching = true;
        List<ItemStack> rejectedItems = new ArrayList<>();

        ItemStack currentOutput = inventory.getStackInSlot(OUTPUT_SLOT);
        if (!currentOutput.isEmpty()) {
            rejectedItems.add(currentOutput.copy());
            inventory.setStackInSlot(OUTPUT_SLOT, ItemStack.EMPTY);
        }

        this.processingResult = ItemStack.EMPTY;
        this.progress = 0;
        this.isCrafting = false;

        for (int i = 0; i < EXTRA_OUTPUT_COUNT; i++) {
            inventory.setStackInSlot(EXTRA_OUTPUT_START + i, ItemStack.EMPTY);
        }

        this.currentRecipeIndex = 0;
        this.outputItem = stack.copy();
        if (!this.outputItem.isEmpty()) this.outputItem.setCount(1);
        this.savedRecipeIdentifier = "";

        checkRecipe();

        rejectedItems.addAll(validateAndEjectInventory());

        // Pending flags from the batch are discarded because the explicit setChanged and syncBlock
        // below cover them.
        isBatching = false;
        hasPendingChange = false;
        hasPendingSync = false;
        inventoryChangedSinceLastCheck = true;
        setChanged();
        syncBlock();

        return rejectedItems;
    }

    /**
     * Empties all twelve ingredient slots, then gives each non-empty recipe position the first
     * remaining stack its ingredient accepts, whole, in slot order; leftovers are returned.
     * Example: two stacks of one item and a single position needing it, the first goes in and the
     * second is returned.
     */
    private List<ItemStack> validateAndEjectInventory() {
        List<ItemStack> availableItems = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty()) {
                availableItems.add(stack);
                inventory.setStackInSlot(i, ItemStack.EMPTY);
            }
        }

        AutocrafterRecipe recipe = getCurrentRecipe();
        if (recipe != null) {
            for (int i = 0; i < 12; i++) {
                Ingredient required = recipe.getIngredients().get(i);
                if (!required.isEmpty()) {
                    Iterator<ItemStack> iterator = availableItems.iterator();
                    while (iterator.hasNext()) {
                        ItemStack candidate = iterator.next();
                        if (required.test(candidate)) {
                            inventory.setStackInSlot(i, candidate);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return availableItems;
    }

    /**
     * Builds a repeatable text key: for each ingredient position the smallest registry id among
     * its items, or empty or any, followed by the sorted required upgrade ids. Example: a position
     * accepting oak and birch planks writes minecraft:birch_planks|, and a recipe without upgrades
     * ends with upgrades:none.
     */
    public static String getRecipeStringIdentifier(AutocrafterRecipe recipe) {
        StringBuilder sb = new StringBuilder();

        for (Ingredient ing : recipe.getIngredients()) {
            if (ing.isEmpty()) {
                sb.append("empty|");
                continue;
            }

            ItemStack[] items = ing.getItems();
            if (items.length > 0) {
                String firstItem = Arrays.stream(items)
                        .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
                        .min(String::compareTo)
                        .orElse("any");
                sb.append(firstItem).append("|");
            } else {
                sb.append("any|");
            }
        }

        sb.append("upgrades:");
        if (recipe.getRequiredUpgrades().isEmpty()) {
            sb.append("none");
        } else {
            String upgrades = recipe.getRequiredUpgrades().stream()
                    .map(item -> BuiltInRegistries.ITEM.getKey(item).toString())
                    .sorted()
                    .collect(Collectors.joining(","));
            sb.append(upgrades);
        }

        return sb.toString();
    }

    /**
     * Rebuilds matchingRecipes for outputItem and restores the selection. The saved key matches
     * either a full key or a key's part before upgrades:, which keeps its trailing separator. With
     * no match the index stays when in range, else resets to 0, and a key is recorded only when
     * none was saved, so a saved key whose recipe is absent is kept.
     */
    public void checkRecipe() {
        if (level == null || isLoading) return;

        if (outputItem.isEmpty()) {
            matchingRecipes = Collections.emptyList();
            validRecipeCount = 0;
            currentRecipeIndex = 0;
            return;
        }

        List<AutocrafterRecipe> potentialRecipes = AutocrafterRecipeCache.getRecipesFor(outputItem);
        matchingRecipes = getMatchingRecipes(potentialRecipes);

        validRecipeCount = matchingRecipes.size();

        if (validRecipeCount > 0) {
            boolean found = false;
            if (savedRecipeIdentifier != null && !savedRecipeIdentifier.isEmpty()) {
                for (int i = 0; i < validRecipeCount; i++) {
                    String currentRecipeId = getRecipeStringIdentifier(matchingRecipes.get(i));
                    if (currentRecipeId.equals(savedRecipeIdentifier)
                            || currentRecipeId.split("upgrades:")[0].equals(savedRecipeIdentifier)) {
                        currentRecipeIndex = i;
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                if (currentRecipeIndex >= validRecipeCount) {
                    currentRecipeIndex = 0;
                }

                if (savedRecipeIdentifier == null || savedRecipeIdentifier.isEmpty()) {
                    savedRecipeIdentifier = getRecipeStringIdentifier(matchingRecipes.get(currentRecipeIndex));
                }
            }
        } else {
            currentRecipeIndex = 0;
        }

        // Only the server rescales duration and marks the entity dirty; clients stop after
        // rebuilding the list.
        if (!level.isClientSide) {
            if (!matchingRecipes.isEmpty()) {
                updateMaxProgress();
            }
            setChanged();
        }
    }

    /**
     * Copies the candidates and sorts them without removing any: recipes without required upgrades
     * first, then by sorted upgrade ids, then by identifier key, giving a repeatable order so
     * stored indexes keep pointing at the same recipe across reloads.
     */
    @NotNull
    private static List<AutocrafterRecipe> getMatchingRecipes(List<AutocrafterRecipe> potentialRecipes) {
        List<AutocrafterRecipe> newMatchingRecipes = new ArrayList<>(potentialRecipes);

        newMatchingRecipes.sort((r1, r2) -> {
            boolean r1HasUpgrades = !r1.getRequiredUpgrades().isEmpty();
            boolean r2HasUpgrades = !r2.getRequiredUpgrades().isEmpty();

            if (r1HasUpgrades != r2HasUpgrades) {
                return r1HasUpgrades ? 1 : -1;
            }

            if (r1HasUpgrades) {
                String upgrades1 = r1.getRequiredUpgrades().stream()
                        .map(item -> BuiltInRegistries.ITEM.getKey(item).toString())
                        .sorted()
                        .collect(Collectors.joining(","));
                String upgrades2 = r2.getRequiredUpgrades().stream()
                        .map(item -> BuiltInRegistries.ITEM.getKey(item).toString())
                        .sorted()
                        .collect(Collectors.joining(","));
                int upgradeComparison = upgrades1.compareTo(upgrades2);
                if (upgradeComparison != 0) {
                    return upgradeComparison;
                }
            }

            return getRecipeStringIdentifier(r1).compareTo(getRecipeStringIdentifier(r2));
        });

        return newMatchingRecipes;
    }

    @Nullable
    public AutocrafterRecipe getCurrentRecipe() {
        if (currentRecipeIndex >= 0 && currentRecipeIndex < matchingRecipes.size()) {
            return matchingRecipes.get(currentRecipeIndex);
        }
        return null;
    }

    @Nullable
    public AutocrafterRecipe getRecipe(int index) {
        if (index >= 0 && index < matchingRecipes.size()) {
            return matchingRecipes.get(index);
        }
        return null;
    }

    /**
     * Does nothing when no recipes match, and an out-of-range index falls back to 0. Switching
     * abandons a running craft by dropping its rolled result and progress, records the new
     * recipe's key so it survives reloads, and returns ingredient stacks the new recipe rejects.
     */
    public List<ItemStack> setRecipeIndex(int index) {
        if (validRecipeCount <= 0) return Collections.emptyList();

        isBatching = true;

        if (index >= 0 && index < validRecipeCount) {
            this.currentRecipeIndex = index;
        } else {
            this.currentRecipeIndex = 0;
        }

        this.processingResult = ItemStack.EMPTY;
        this.progress = 0;
        this.isCrafting = false;

        if (this.currentRecipeIndex < matchingRecipes.size()) {
            savedRecipeIdentifier = getRecipeStringIdentifier(matchingRecipes.get(this.currentRecipeIndex));
        }

        List<ItemStack> ejected = validateAndEjectInventory();

        isBatching = false;
        hasPendingChange = false;
        hasPendingSync = false;
        inventoryChangedSinceLastCheck = true;
        setChanged();
        syncBlock();

        return ejected;
    }
    //endregion

    //region Syncing / Interfaces / Save
    private void syncBlock() {
        // Server only: flag 3 combines neighbour and client updates, and clients then receive the
        // tag from getUpdatePacket.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public float getSpeedMultiplier() {
        // Block multiplier alone, without upgrades; 1.0 when the state's block is not an
        // AutocrafterBlock.
        if (getBlockState().getBlock() instanceof AutocrafterBlock autocrafterBlock) {
            return autocrafterBlock.getSpeedMultiplier();
        }
        return 1.0f;
    }

    @Override
    public int getUpgradeSlotStart() {
        return UPGRADE_SLOT_START;
    }

    @Override
    public int getUpgradeSlotEnd() {
        return EXTRA_OUTPUT_START;
    }

    @Override
    public void onUpgradeInserted() {
        // Rescales a running craft and forces the next tick to recompute the state, since upgrades
        // can satisfy or break a recipe's requirements.
        updateMaxProgress();
        inventoryChangedSinceLastCheck = true;
        setChanged();
        syncBlock();
    }

    @Override
    public Component getDisplayName() {
        return Component.empty();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives dataAccess so progress, state and recipe selection reach the client
        // screen.
        return new AutocrafterMenu(containerId, playerInventory, this.worldPosition, this.dataAccess);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.@NotNull Provider registries) {
        // The whole save data goes into the update tag, so clients get the inventory, target item,
        // state and face masks.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        // A running craft is stored with its rolled result and pending extras so a reload resumes
        // it without rolling again; the recipe is stored by both index and identifier key.
        super.saveAdditional(tag, registries);
        tag.put("inventory", inventory.serializeNBT(registries));

        if (!outputItem.isEmpty()) {
            tag.put("outputItem", outputItem.saveOptional(registries));
        }

        tag.putInt("CurrentRecipeIndex", currentRecipeIndex);
        tag.putString("SavedRecipeIdentifier", savedRecipeIdentifier != null ? savedRecipeIdentifier : "");

        tag.putInt("Progress", progress);
        tag.putInt("MaxProgress", maxProgress);
        tag.putBoolean("IsCrafting", isCrafting);
        if (!processingResult.isEmpty()) {
            tag.put("ProcessingResult", processingResult.saveOptional(registries));
        }

        ListTag pendingTag = new ListTag();
        for (ItemStack stack : pendingExtraOutputs) {
            pendingTag.add(stack.saveOptional(registries));
        }
        tag.put("PendingExtraOutputs", pendingTag);

        tag.putInt("CraftingState", craftingState);

        tag.putByte("RenderMask", renderMask);
        tag.putByte("ActiveFacesMask", activeFacesMask);
        tag.putByteArray("FaceRotations", faceRotations);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        // Keeps checkRecipe from running while the fields below are read.
        isLoading = true;

        super.loadAdditional(tag, registries);
        if (tag.contains("inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("inventory"));
            // A saved inventory with fewer than 22 slots shrinks the handler on deserialize, so
            // its stacks are copied out, the handler is resized, which clears it, and refilled
            // under batching so the refill does not mark the entity dirty or send updates.
            if (inventory.getSlots() < 22) {
                List<ItemStack> loadedStacks = new ArrayList<>();
                for (int i = 0; i < inventory.getSlots(); i++) {
                    loadedStacks.add(inventory.getStackInSlot(i));
                }
                inventory.setSize(22);
                isBatching = true;
                for (int i = 0; i < loadedStacks.size(); i++) {
                    inventory.setStackInSlot(i, loadedStacks.get(i));
                }
                isBatching = false;
            }
        }

        if (tag.contains("outputItem")) {
            outputItem = ItemStack.parseOptional(registries, tag.getCompound("outputItem"));
        } else {
            outputItem = ItemStack.EMPTY;
        }

        currentRecipeIndex = tag.getInt("CurrentRecipeIndex");
        savedRecipeIdentifier = tag.getString("SavedRecipeIdentifier");

        progress = tag.getInt("Progress");
        maxProgress = tag.getInt("MaxProgress");
        isCrafting = tag.getBoolean("IsCrafting");
        if (tag.contains("ProcessingResult")) {
            processingResult = ItemStack.parseOptional(registries, tag.getCompound("ProcessingResult"));
        } else {
            processingResult = ItemStack.EMPTY;
        }
        pendingExtraOutputs.clear();
        if (tag.contains("PendingExtraOutputs")) {
            // 10 is the compound tag type id; a list stored under PendingVirtualOutputs is read
            // the same way.
            ListTag pendingTag = tag.getList("PendingExtraOutputs", 10);
            for (int i = 0; i < pendingTag.size(); i++) {
                pendingExtraOutputs.add(ItemStack.parseOptional(registries, pendingTag.getCompound(i)));
            }
        } else if (tag.contains("PendingVirtualOutputs")) {
            ListTag pendingTag = tag.getList("PendingVirtualOutputs", 10);
            for (int i = 0; i < pendingTag.size(); i++) {
                pendingExtraOutputs.add(ItemStack.parseOptional(registries, pendingTag.getCompound(i)));
            }
        }

        craftingState = tag.getInt("CraftingState");

        renderMask = tag.getByte("RenderMask");
        // Without ActiveFacesMask the drawn faces count as the active ones, and FaceRotations
        // keeps its zeroed default when absent.
        if (tag.contains("ActiveFacesMask")) {
            activeFacesMask = tag.getByte("ActiveFacesMask");
        } else {
            activeFacesMask = renderMask;
        }
        if (tag.contains("FaceRotations")) {
            faceRotations = tag.getByteArray("FaceRotations");
        }

        isLoading = false;

        // Clients rebuild the recipe list from the loaded target right away; on the server this
        // happens in onLoad.
        if (level != null && level.isClientSide) {
            checkRecipe();
        }
    }

    /**
     * Writes configuration only: face masks and rotations, the target item with its recipe
     * selection, and the upgrade slots, leaving out ingredients, outputs and craft progress.
     * Upgrades go into an Items list with Slot entries 13-16 under the inventory key, the layout
     * ItemStackHandler reads back.
     */
    public void writeSchematicData(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putByte("RenderMask", this.renderMask);
        tag.putByte("ActiveFacesMask", this.activeFacesMask);
        tag.putByteArray("FaceRotations", this.faceRotations);

        if (!outputItem.isEmpty()) {
            tag.put("outputItem", outputItem.saveOptional(provider));
            tag.putString("SavedRecipeIdentifier", savedRecipeIdentifier != null ? savedRecipeIdentifier : "");
            tag.putInt("CurrentRecipeIndex", currentRecipeIndex);
        }

        CompoundTag upgradeInvTag = new CompoundTag();
        ListTag itemList = new ListTag();
        for (int i = UPGRADE_SLOT_START; i < EXTRA_OUTPUT_START; i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putInt("Slot", i);
                itemList.add(stack.save(provider, itemTag));
            }
        }
        upgradeInvTag.put("Items", itemList);
        tag.put("inventory", upgradeInvTag);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs once the level is set, so checkRecipe, skipped or without a level during loading,
        // rebuilds the recipe list and a running craft is rescaled; the forced flag makes the
        // first tick recompute the state.
        if (level != null) {
            if (!outputItem.isEmpty()) {
                checkRecipe();
                if (isCrafting) {
                    updateMaxProgress();
                }
            }
        }
        inventoryChangedSinceLastCheck = true;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the full save data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
    //endregion
}
