package com.zenlatec.simplelogistics.content.mining;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.mining.client.DrillClientHandler;
import com.zenlatec.simplelogistics.content.upgrade.ISpeedUpgradable;
import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared base of the drill and the excavator. It owns the inventory (slot 0 output, slots 1-2 speed
 * upgrades), the work timer, the menu data, saving and syncing, and the client-side spin and loop
 * sound. Subclasses decide what is mined and when.
 */
public abstract class AbstractDrillBlockEntity extends BlockEntity implements MenuProvider, ISpeedUpgradable {
    private static final int OUTPUT_SLOT = 0;
    private static final int UPGRADE_SLOT_START = 1;
    private static final int SLOT_COUNT = 3;

    /**
     * Degrees per tick at full speed, and the change per tick while spinning up or down, so a
     * start or stop takes 25 ticks.
     */
    private static final float MAX_SPEED = 25.0f;
    private static final float ACCELERATION = 1.0f;

    /**
     * Subclasses fill the output with setStackInSlot. Outside insertion is refused by isItemValid,
     * which also keeps players from placing items in the output slot of the menu.
     */
    protected final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // An upgrade added or removed by any route (menu, right-click) rescales the timer.
            if (slot >= UPGRADE_SLOT_START) {
                handleUpgradeChange();
            }
            // Clients read the output for the status LED and the upgrades for the face icons.
            syncBlock();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (slot == OUTPUT_SLOT) return false;
            return stack.getItem() instanceof SpeedUpgradeItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot >= UPGRADE_SLOT_START ? 1 : super.getSlotLimit(slot);
        }
    };

    /**
     * Outside view for pipes and hoppers: only the output slot, extract only.
     */
    private final IItemHandler itemHandler = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) {
            return slot == OUTPUT_SLOT ? inventory.getStackInSlot(OUTPUT_SLOT) : ItemStack.EMPTY;
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot == OUTPUT_SLOT ? inventory.extractItem(OUTPUT_SLOT, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return inventory.getSlotLimit(OUTPUT_SLOT);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return false;
        }
    };

    protected int progress = 0;
    /**
     * 0 means not computed yet. It is not saved: serverTick recomputes it from the current target
     * and upgrades, so a config or upgrade change while unloaded is picked up.
     */
    protected int maxProgress = 0;
    /**
     * Raw item id of what the machine produces, shown as a ghost in the empty output slot. 0 is
     * air, meaning nothing.
     */
    protected int previewItemId = 0;

    public float visualRotation, prevVisualRotation;
    private float rotationSpeed = 0.0f;
    private boolean isPlayingSound = false;
    /**
     * The neighbours are read on the first server tick rather than in onLoad, where the chunks
     * around may still be loading.
     */
    private boolean machineStateChecked = false;

    /**
     * Four values in fixed order: 0 progress, 1 maxProgress, 2 machine state, 3 preview item id.
     * The client menus create four data slots to match.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> getMachineState();
                case 3 -> previewItemId;
                default -> 0;
            };
        }

        // Writes are ignored; every value is read live from this block entity.
        @Override
        public void set(int index, int value) { }

        @Override
        public int getCount() {
            return 4;
        }
    };

    public AbstractDrillBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Ticks for one unit of work before speed upgrades.
     */
    protected abstract int getBaseMiningTicks();

    /**
     * Re-reads the surroundings (base, ore or deposit). Called on placement, on neighbour changes
     * and on the first server tick after loading.
     */
    public abstract void updateMachineState();

    public abstract boolean isMining();

    public abstract boolean hasFullOutput();

    /**
     * 0 working, 1 and 2 the machine's own errors, 3 output full.
     */
    public abstract int getMachineState();

    protected abstract void serverTick(Level level, BlockPos pos, BlockState state);

    protected abstract void saveExtraData(CompoundTag tag, HolderLookup.Provider registries);

    protected abstract void loadExtraData(CompoundTag tag, HolderLookup.Provider registries);

    public static void tick(Level level, BlockPos pos, BlockState state, AbstractDrillBlockEntity blockEntity) {
        if (level.isClientSide) {
            blockEntity.clientTick();
        } else {
            if (!blockEntity.machineStateChecked) {
                blockEntity.machineStateChecked = true;
                blockEntity.updateMachineState();
            }
            blockEntity.serverTick(level, pos, state);
        }
    }

    /**
     * Spins the bit up while mining and down otherwise, and starts the loop sound once; the sound
     * clears the flag through setPlayingSound when it stops.
     */
    private void clientTick() {
        this.prevVisualRotation = this.visualRotation;
        boolean mining = isMining();

        if (mining && !isPlayingSound && ModClientConfig.PLAY_DRILL_SOUNDS.get()) {
            DrillClientHandler.playDrillSound(this);
        }

        float targetSpeed = mining ? MAX_SPEED : 0.0f;
        if (this.rotationSpeed < targetSpeed) {
            this.rotationSpeed = Math.min(targetSpeed, this.rotationSpeed + ACCELERATION);
        } else if (this.rotationSpeed > targetSpeed) {
            this.rotationSpeed = Math.max(targetSpeed, this.rotationSpeed - ACCELERATION);
        }
        this.visualRotation += this.rotationSpeed;

        // Both angles drop by a full turn together, so the renderer's lerp between them is
        // unchanged while the float keeps its precision.
        if (this.visualRotation >= 360.0f) {
            this.visualRotation -= 360.0f;
            this.prevVisualRotation -= 360.0f;
        }
    }

    public void setPlayingSound(boolean playing) {
        this.isPlayingSound = playing;
    }

    public IItemHandler getHandler() {
        return itemHandler;
    }

    /**
     * Upgrade multipliers multiply together. Example: 1.5 and 2.0 give 3.0, a third of the base
     * time.
     */
    public float getSpeedUpgradeMultiplier() {
        float totalMultiplier = 1.0F;
        for (ItemStack stack : getSpeedUpgrades()) {
            if (stack.getItem() instanceof SpeedUpgradeItem speedUpgrade) {
                totalMultiplier *= speedUpgrade.getSpeedMultiplier();
            }
        }
        return totalMultiplier;
    }

    /**
     * Work time is the base time divided by the upgrade multiplier, and at least 1 tick. The
     * progress fraction is kept, so 50 of 100 becomes 25 of 50 when the speed doubles.
     */
    public void handleUpgradeChange() {
        if (level == null || level.isClientSide) return;

        int newMaxProgress = Math.max(1, (int) (getBaseMiningTicks() / getSpeedUpgradeMultiplier()));
        if (this.maxProgress > 0) {
            this.progress = (int) ((float) this.progress / this.maxProgress * newMaxProgress);
        }
        this.maxProgress = newMaxProgress;
        setChanged();
    }

    protected void syncBlock() {
        if (level != null && !level.isClientSide) {
            // Flag 3 notifies neighbours and sends the update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ItemStackHandler getInventory() {
        return inventory;
    }

    @Override
    public int getUpgradeSlotStart() {
        return UPGRADE_SLOT_START;
    }

    @Override
    public int getUpgradeSlotEnd() {
        return SLOT_COUNT;
    }

    @Override
    public void onUpgradeInserted() {
        // The slot change has already rescaled the timer; this only makes sure clients see it.
        setChanged();
        syncBlock();
    }

    @Override
    public Component getDisplayName() {
        return Component.empty();
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.@NotNull Provider registries) {
        // Clients need the same fields as the save: isMining and the LED read them.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.putInt("Progress", progress);
        tag.putInt("PreviewItemId", previewItemId);
        saveExtraData(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("inventory"));
            // deserializeNBT takes the slot count from the tag. A different count is set back to
            // three slots, keeping the output.
            if (inventory.getSlots() != SLOT_COUNT) {
                ItemStack output = inventory.getSlots() > 0 ? inventory.getStackInSlot(OUTPUT_SLOT) : ItemStack.EMPTY;
                inventory.setSize(SLOT_COUNT);
                inventory.setStackInSlot(OUTPUT_SLOT, output);
            }
        }
        progress = tag.getInt("Progress");
        previewItemId = tag.getInt("PreviewItemId");
        loadExtraData(tag, registries);
    }
}
