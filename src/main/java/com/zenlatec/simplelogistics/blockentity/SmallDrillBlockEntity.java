/*
 * Runs a drill block that, on the server, picks a nearby surface-ore block entity with ore left
 * and counts ticks until a configured time has passed. It then takes one unit of ore and queues
 * the drop, and the queue feeds a single output slot that refuses outside insertion. Mining pauses
 * while drops stay queued or the block above is not air, and stops as depleted when no ore is in
 * reach until checkForOres rescans. The full saved tag doubles as the client update, so clients
 * can use isMining to drive the spin, particles and loop sound. A four-slot ContainerData view
 * feeds the menu.
 */
package com.zenlatec.simplelogistics.blockentity;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.client.sound.SmallDrillLoopSound;
import com.zenlatec.simplelogistics.menu.SmallDrillMenu;
import com.zenlatec.simplelogistics.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.registry.ModBlocks;
import com.zenlatec.simplelogistics.worldgen.SurfaceOreType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SmallDrillBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Spin speed cap, added to visualRotation each client tick. With ACCELERATION at 1 the drill
     * needs 25 ticks to spin up from rest and 25 to wind down.
     */
    private static final float MAX_SPEED = 25.0f;
    private static final float ACCELERATION = 1.0f;

    /**
     * Drops that did not fit the output slot. While any remain, serverTick only retries them in
     * list order and does not mine. They are saved so they survive reloads.
     */
    private final List<ItemStack> pendingDrops = new ArrayList<>();
    private final ItemStackHandler inventory;
    /**
     * Client-only spin angle. The prev value keeps the angle from before the latest tick so the
     * two can be blended between ticks.
     */
    public float visualRotation, prevVisualRotation;
    
    /**
     * Set when the block directly above is not air. It halts serverTick before anything else,
     * including draining pending drops.
     */
    private boolean obstructed = false; 
    private int progress = 0;
    private BlockPos targetPos = null;
    /**
     * Once set, serverTick returns early every tick, so only checkForOres or a load can clear it.
     */
    private boolean depleted = false;
    private float rotationSpeed = 0.0f;
    /**
     * Prevents clientTick from starting a second loop sound. It is cleared through
     * setPlayingSound.
     */
    private boolean isPlayingSound = false;
    /**
     * Registry id of the item the current target drops, or 0 after depletion. It is exposed as
     * data slot 3.
     */
    private int previewItemId = 0;

    public SmallDrillBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMALL_DRILL_BE.get(), pos, state);
        // Output handler. insertItem hands the stack back and isItemValid is false, so hoppers and
        // players cannot insert. The drill fills the slot only through setStackInSlot in
        // insertItemInternal.
        this.inventory = new ItemStackHandler(1) {
            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
            @Override
            public boolean isItemValid(int slot, ItemStack stack) { return false; }
            @Override
            protected void onContentsChanged(int slot) {
                // Marks the block dirty and, on the server, pushes a block update so clients see
                // the slot contents.
                setChanged();
                if (level != null && !level.isClientSide) {
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
                }
            }
        };
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SmallDrillBlockEntity blockEntity) {
        if (level.isClientSide) {
            blockEntity.clientTick();
        } else {
            blockEntity.serverTick(level, pos, state);
        }
    }

    /**
     * Writes and syncs only when the value flips, so repeated calls with an unchanged neighbour
     * cost one block lookup.
     */
    public void updateObstructedState() {
        if (level == null) return;
        // 检查内部正上方是否有方块
        boolean isNowObstructed = !level.getBlockState(worldPosition.above()).isAir();
        if (this.obstructed != isNowObstructed) {
            this.obstructed = isNowObstructed;
            setChanged();
            if (!level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Rescans reach and sets depleted to match. It syncs even when nothing changed, and it is the
     * only runtime way out of the depleted state.
     */
    public void checkForOres() {
        if (level == null || level.isClientSide) return;
        this.depleted = findNextOre(level, worldPosition) == null;
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }
    
    /**
     * Read on both sides. The client copy relies on synced fields, so it turns true only after the
     * server sends the new target.
     */
    public boolean isMining() {
        return targetPos != null && pendingDrops.isEmpty() && !depleted && !obstructed;
    }

    public boolean isDepleted() {
        return depleted;
    }

    public boolean isObstructed() {
        return obstructed;
    }
    
    public boolean hasFullOutput() {
        return !pendingDrops.isEmpty();
    }

    public void setPlayingSound(boolean playing) {
        this.isPlayingSound = playing;
    }

    private void serverTick(Level level, BlockPos pos, BlockState state) {
        if (obstructed) {
            return;
        }

        if (!pendingDrops.isEmpty()) {
            tryInsertPendingDrops();
            // The output is still full, so the tick ends without progress and mining waits until
            // the slot is emptied.
            if (!pendingDrops.isEmpty()) return;
        }

        if (depleted) return;

        if (targetPos != null) {
            // Revalidates the target each tick, because another drill or a player may have emptied
            // or removed it. An invalid target is dropped and a new one is searched for below.
            BlockEntity be = level.getBlockEntity(targetPos);
            if (!(be instanceof SurfaceOreBlockEntity) || ((SurfaceOreBlockEntity) be).getOreAmount() <= 0) {
                targetPos = null;
            }
        }

        if (targetPos == null) {
            targetPos = findNextOre(level, pos);
            if (targetPos == null) {
                // No ore in reach: clear preview and progress and sync. Later ticks stop at the
                // depleted check.
                depleted = true;
                previewItemId = 0; 
                progress = 0;
                setChanged();
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
                return;
            }
            depleted = false;
            
            BlockEntity targetBe = level.getBlockEntity(targetPos);
            if (targetBe instanceof SurfaceOreBlockEntity oreBe) {
                Item dropItem = SurfaceOreType.fromId(oreBe.getOreType()).getDrop().getItem();
                previewItemId = Item.getId(dropItem);
            }
            
            progress = 0;
            // Syncs the new target and preview so clients switch isMining on.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }

        // The tick that picks a target also counts as progress.
        progress++;
        
        // The configured value times 20, truncated to ticks. For example, 1.5 gives 30 ticks, and
        // anything below 0.05 gives 0, so every tick finishes a unit.
        int requiredProgress = (int) (ModConfig.smallDrillMiningRate * 20.0);
        if (progress >= requiredProgress) {
            finishMining(level);
        }
    }

    private void clientTick() {
        this.prevVisualRotation = this.visualRotation;
        boolean isMining = isMining();

        // Starts the loop sound once per mining spell; isPlayingSound stays true until cleared.
        if (isMining && !isPlayingSound) {
            Minecraft.getInstance().getSoundManager().play(new SmallDrillLoopSound(this));
            isPlayingSound = true;
        }

        if (isMining) {
            // 下方方块粒子
            if (level.random.nextFloat() < 0.5f) {
                BlockPos belowPos = worldPosition.below();
                BlockState belowState = level.getBlockState(belowPos);
                if (!belowState.isAir() && belowState.getFluidState().isEmpty()) {
                    double spawnX = worldPosition.getX() + 0.5d;
                    double spawnY = worldPosition.getY() + 0.1d; 
                    double spawnZ = worldPosition.getZ() + 0.5d;
                    
                    double vx = (level.random.nextDouble() - 0.5d) * 0.12d;
                    double vy = (level.random.nextDouble()) * 0.08d;
                    double vz = (level.random.nextDouble() - 0.5d) * 0.12d;
                    
                    level.addParticle(
                            new BlockParticleOption(ParticleTypes.BLOCK, belowState), 
                            spawnX, spawnY, spawnZ, vx, vy, vz
                    );
                }
            }
            
            // 烟雾粒子：从顶部 (y + 1.1) 生成
            if (level.random.nextFloat() < 0.15f) {
                // About 15% of mining ticks add smoke with a sideways drift within ±0.015 and an
                // upward speed of 0.04 to 0.08.
                double spawnX = worldPosition.getX() + 0.5d;
                double spawnY = worldPosition.getY() + 1.1d; 
                double spawnZ = worldPosition.getZ() + 0.5d;
                
                double vx = (level.random.nextDouble() - 0.5d) * 0.03d;
                double vy = 0.04d + level.random.nextDouble() * 0.04d; // 向上飘
                double vz = (level.random.nextDouble() - 0.5d) * 0.03d;
                
                level.addParticle(ParticleTypes.SMOKE, spawnX, spawnY, spawnZ, vx, vy, vz);
            }
        }

        // 旋转速度插值
        float targetSpeed = isMining ? MAX_SPEED : 0.0f;
        // Steps toward the target and clamps so it lands exactly on it. After mining stops the
        // drill keeps spinning, losing 1 per tick until it reaches 0.
        if (this.rotationSpeed < targetSpeed) {
            this.rotationSpeed = Math.min(targetSpeed, this.rotationSpeed + ACCELERATION);
        } else if (this.rotationSpeed > targetSpeed) {
            this.rotationSpeed = Math.max(targetSpeed, this.rotationSpeed - ACCELERATION);
        }
        
        this.visualRotation += rotationSpeed;
    }

    /**
     * Returns what did not fit. An empty slot takes a copy of the whole stack. A matching stack
     * grows up to the smaller of the item's stack size and the slot limit: 60 held plus 8 offered
     * inserts 4 and returns 4. A different item or a full slot gets the original stack back.
     */
    private ItemStack insertItemInternal(ItemStack stack) {
        ItemStack current = inventory.getStackInSlot(0);
        if (current.isEmpty()) {
            inventory.setStackInSlot(0, stack.copy());
            return ItemStack.EMPTY;
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            int maxLimit = Math.min(current.getMaxStackSize(), inventory.getSlotLimit(0));
            int availableSpace = maxLimit - current.getCount();
            if (availableSpace > 0) {
                int toInsert = Math.min(availableSpace, stack.getCount());
                current.grow(toInsert);
                // Setting the grown stack back fires onContentsChanged, which saves and syncs the
                // slot.
                inventory.setStackInSlot(0, current);
                ItemStack remainder = stack.copy();
                remainder.shrink(toInsert);
                return remainder.isEmpty() ? ItemStack.EMPTY : remainder;
            }
        }
        return stack;
    }

    /**
     * Inserts in order and stops at the first drop that does not fully fit. That drop is trimmed
     * to its leftover count, and later drops wait behind it.
     */
    private void tryInsertPendingDrops() {
        Iterator<ItemStack> iterator = pendingDrops.iterator();
        while (iterator.hasNext()) {
            ItemStack drop = iterator.next();
            ItemStack remainder = insertItemInternal(drop);
            if (!remainder.isEmpty()) {
                drop.setCount(remainder.getCount());
                break;
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Checks nine columns: the drill's own column first, then the four sides, then the corners.
     * Each column is scanned from one block above down to two below. The first surface-ore block
     * whose entity still holds ore wins, and null means nothing in reach.
     */
    private BlockPos findNextOre(Level level, BlockPos rootPos) {
        int[][] offsets2D = {
                {0, 0},
                {-1, 0}, {1, 0}, {0, -1}, {0, 1},
                {-1, -1}, {-1, 1}, {1, -1}, {1, 1}
        };
        for (int[] offset : offsets2D) {
            int x = rootPos.getX() + offset[0];
            int z = rootPos.getZ() + offset[1];
            for (int y = rootPos.getY() + 1; y >= rootPos.getY() - 2; y--) {
                BlockPos checkPos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(checkPos);
                if (state.is(ModBlocks.SURFACE_ORE.get())) {
                    BlockEntity be = level.getBlockEntity(checkPos);
                    if (be instanceof SurfaceOreBlockEntity oreBe && oreBe.getOreAmount() > 0) {
                        return checkPos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes exactly one unit from the target and queues its drop. The target is cleared even if
     * ore remains, so the next tick searches again in the fixed order and nearer columns are mined
     * first.
     */
    private void finishMining(Level level) {
        BlockEntity be = level.getBlockEntity(targetPos);
        if (be instanceof SurfaceOreBlockEntity oreBe) {
            int currentAmount = oreBe.getOreAmount();
            if (currentAmount > 0) {
                oreBe.setOreAmount(currentAmount - 1);
                ItemStack dropStack = SurfaceOreType.fromId(oreBe.getOreType()).getDrop();
                pendingDrops.add(dropStack);
            }
        }
        targetPos = null;
        progress = 0;
        // Tries the new drop right away, so with room in the slot it never waits a tick in the
        // queue.
        tryInsertPendingDrops();
        setChanged();
        if (!level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public ItemStackHandler getInventory() { return inventory; }

    /**
     * Reuses the full save, so clients receive inventory, progress, status flags, target and
     * pending drops.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.putInt("Progress", progress);
        tag.putBoolean("Depleted", depleted);
        tag.putBoolean("Obstructed", obstructed);
        tag.putInt("PreviewItemId", previewItemId);
        // TargetPos and PendingDrops are written only when present.
        if (targetPos != null) {
            tag.put("TargetPos", NbtUtils.writeBlockPos(targetPos));
        }
        if (!pendingDrops.isEmpty()) {
            ListTag dropsTag = new ListTag();
            for (ItemStack drop : pendingDrops) {
                dropsTag.add(drop.saveOptional(registries));
            }
            tag.put("PendingDrops", dropsTag);
        }
    }

    /**
     * Read-only view for the menu: progress, required ticks, a status code and the preview item.
     * In the status code, depleted (1) wins over obstructed (2), which wins over full output (3);
     * 0 means none of them. set ignores writes.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> (int) (ModConfig.smallDrillMiningRate * 20.0);
                case 2 -> isDepleted() ? 1 : (isObstructed() ? 2 : (hasFullOutput() ? 3 : 0));
                case 3 -> previewItemId;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return 4; }
    };

    /**
     * Empty title; any label is left to the menu screen.
     */
    @Override public Component getDisplayName() { return Component.literal(""); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new SmallDrillMenu(id, playerInv, worldPosition, dataAccess);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        progress = tag.getInt("Progress");
        depleted = tag.getBoolean("Depleted");
        obstructed = tag.getBoolean("Obstructed");
        // Keeps the current preview id when the tag lacks the key.
        if (tag.contains("PreviewItemId")) {
            previewItemId = tag.getInt("PreviewItemId");
        }
        if (tag.contains("TargetPos")) {
            targetPos = NbtUtils.readBlockPos(tag, "TargetPos").orElse(null);
        }
        // Cleared first so the list mirrors the tag rather than adding to old entries. Type 10
        // selects compound entries.
        pendingDrops.clear();
        if (tag.contains("PendingDrops")) {
            ListTag dropsTag = tag.getList("PendingDrops", 10);
            for (int i = 0; i < dropsTag.size(); i++) {
                pendingDrops.add(ItemStack.parseOptional(registries, dropsTag.getCompound(i)));
            }
        }
    }
}
