/*
 * Mines surface ore blocks in nine columns around the drill, one unit per cycle, into output slot
 * 0. Each server tick first flushes queued drops, then stops if there is no sturdy block below or
 * no ore left. Otherwise it checks or picks a target ore and advances progress; at maxProgress it
 * takes one unit from the ore and queues its drop. updateMachineState re-checks the base and the
 * remaining ore outside the tick. The flags, the target and the drop queue decide the state code
 * and are saved to and loaded from NBT.
 */
package com.zenlatec.simplelogistics.content.mining.drill;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DrillBlockEntity extends AbstractDrillBlockEntity {

    /**
     * Mined drops not yet stored; while any remain, mining halts, and the first entry is always
     * the next one tried.
     */
    private final List<ItemStack> pendingDrops = new ArrayList<>();
    private BlockPos targetPos = null;
    /**
     * Only updateMachineState or loaded data clear this flag, because serverTick returns before
     * searching while it is true.
     */
    private boolean depleted = false;
    /**
     * Starts true, and saved data without the key also loads as true.
     */
    private boolean hasSolidBase = true;

    public DrillBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRILL_BE.get(), pos, state);
    }

    @Override
    protected int getBaseMiningTicks() {
        // Divides the target ore type's base ticks, or 1200 without a readable target, by the
        // speed multiplier, truncating and clamping to at least 1: 1200 at 2.0 gives 600, while
        // 1200 at 5000 gives 0, which becomes 1.
        if (targetPos != null && level != null) {
            BlockEntity be = level.getBlockEntity(targetPos);
            BlockState targetState = level.getBlockState(targetPos);

            if (be instanceof SurfaceOreBlockEntity && targetState.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
                int baseTicks = targetState.getValue(SurfaceOreBlock.ORE_TYPE).getBaseMiningTicks();
                return Math.max(1, (int)(baseTicks / ModConfig.DRILL_SPEED_MULTIPLIER.get()));
            }
        }
        return Math.max(1, (int)(1200 / ModConfig.DRILL_SPEED_MULTIPLIER.get()));
    }

    @Override
    public void updateMachineState() {
        // Server only; this lets a depleted drill resume once ore reappears in range.
        if (level != null && !level.isClientSide) {
            this.hasSolidBase = level.getBlockState(worldPosition.below())
                    .isFaceSturdy(level, worldPosition.below(), Direction.UP);
            this.depleted = (findNextOre(level, worldPosition) == null);
            setChanged();
            syncBlock();
        }
    }

    @Override
    public boolean isMining() {
        return hasSolidBase && this.targetPos != null && this.pendingDrops.isEmpty() && !this.depleted;
    }

    @Override
    public boolean hasFullOutput() {
        return !this.pendingDrops.isEmpty();
    }

    @Override
    public int getMachineState() {
        // Order sets priority: missing base (2) beats depleted (1), which beats waiting drops (3);
        // 0 means nothing blocks.
        if (!this.hasSolidBase) return 2;
        if (this.depleted) return 1;
        if (hasFullOutput()) return 3;
        return 0;
    }

    @Override
    protected void serverTick(Level level, BlockPos pos, BlockState state) {
        if (this.maxProgress == 0) handleUpgradeChange();

        // Every queued drop must fit before a new cycle starts, so a full slot ends the tick here
        // and pauses the drill.
        if (!this.pendingDrops.isEmpty()) {
            tryInsertPendingDrops();
            if (!this.pendingDrops.isEmpty()) return;
        }

        if (!this.hasSolidBase) return;
        if (this.depleted) return;

        if (this.targetPos != null) {
            BlockEntity be = level.getBlockEntity(this.targetPos);
            // Drops a target whose block entity is no longer surface ore or holds no ore.
            if (!(be instanceof SurfaceOreBlockEntity oreBe) || oreBe.getOreAmount() <= 0) {
                this.targetPos = null;
            }
        }

        if (this.targetPos == null) {
            this.targetPos = findNextOre(level, pos);

            // No ore in range: mark depleted, clear the preview and progress, and sync.
            if (this.targetPos == null) {
                this.depleted = true;
                this.previewItemId = 0;
                this.progress = 0;

                setChanged();
                syncBlock();

                return;
            }

            this.depleted = false;
            BlockState targetState = level.getBlockState(this.targetPos);
            if (targetState.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
                SurfaceOreType type = targetState.getValue(SurfaceOreBlock.ORE_TYPE);
                this.previewItemId = Item.getId(type.getDrop().getItem());
            }

            // Progress restarts at 0 for each newly chosen ore.
            handleUpgradeChange();
            this.progress = 0;
            syncBlock();
        }

        this.progress++;
        if (this.progress >= this.maxProgress) {
            finishMining(level);
        }
    }

    /**
     * Returns what did not fit. An empty slot takes a copy of the whole stack. A match in item and
     * components is topped up to the lower of max stack size and slot limit, so 60 held, limit 64
     * and 10 offered inserts 4 and returns 6. Anything else comes back unchanged.
     */
    private ItemStack insertItemInternal(ItemStack stack) {
        ItemStack current = this.inventory.getStackInSlot(0);

        if (current.isEmpty()) {
            this.inventory.setStackInSlot(0, stack.copy());
            return ItemStack.EMPTY;
        }

        if (ItemStack.isSameItemSameComponents(current, stack)) {
            int maxLimit = Math.min(current.getMaxStackSize(), this.inventory.getSlotLimit(0));
            int availableSpace = maxLimit - current.getCount();

            if (availableSpace > 0) {
                int toInsert = Math.min(availableSpace, stack.getCount());
                current.grow(toInsert);
                this.inventory.setStackInSlot(0, current);

                ItemStack remainder = stack.copy();
                remainder.shrink(toInsert);
                return remainder.isEmpty() ? ItemStack.EMPTY : remainder;
            }
        }
        return stack;
    }

    /**
     * Stops at the first drop that does not fully fit and trims it to the leftover, so later drops
     * never pass it.
     */
    private void tryInsertPendingDrops() {
        var iterator = pendingDrops.iterator();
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
     * Checks the drill's own column, then the four orthogonal, then the four diagonal neighbours,
     * each from one above down to two below; the first ore with a positive amount wins.
     */
    private BlockPos findNextOre(Level level, BlockPos rootPos) {
        int[][] offsets2D = {{0,0}, {-1,0}, {1,0}, {0,-1}, {0,1}, {-1,-1}, {-1,1}, {1,-1}, {1,1}};
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();

        for (int[] offset : offsets2D) {
            int x = rootPos.getX() + offset[0];
            int z = rootPos.getZ() + offset[1];

            for (int y = rootPos.getY() + 1; y >= rootPos.getY() - 2; y--) {
                checkPos.set(x, y, z);
                BlockState state = level.getBlockState(checkPos);
                if (state.is(ModBlocks.SURFACE_ORE.get())) {
                    BlockEntity be = level.getBlockEntity(checkPos);
                    if (be instanceof SurfaceOreBlockEntity oreBe && oreBe.getOreAmount() > 0) {
                        // checkPos is reused, so the result must be an immutable copy.
                        return checkPos.immutable();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes one unit and queues one copy of the drop, or nothing if the ore vanished or was empty.
     * Clearing targetPos makes the next tick search again, and the fixed order picks this ore
     * again unless an earlier position now holds ore.
     */
    private void finishMining(Level level) {
        BlockState targetState = level.getBlockState(targetPos);
        if (level.getBlockEntity(targetPos) instanceof SurfaceOreBlockEntity oreBe && targetState.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
            int currentAmount = oreBe.getOreAmount();
            if (currentAmount > 0) {
                oreBe.setOreAmount(currentAmount - 1);
                pendingDrops.add(targetState.getValue(SurfaceOreBlock.ORE_TYPE).getDrop().copy());
            }
        }
        this.targetPos = null;
        this.progress = 0;
        tryInsertPendingDrops();
        setChanged();
        syncBlock();
    }

    @Override
    protected void saveExtraData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Depleted", this.depleted);
        tag.putBoolean("HasSolidBase", this.hasSolidBase);
        if (this.targetPos != null) {
            tag.put("TargetPos", NbtUtils.writeBlockPos(this.targetPos));
        }
        if (!this.pendingDrops.isEmpty()) {
            ListTag dropsTag = new ListTag();
            for (ItemStack drop : this.pendingDrops) {
                dropsTag.add(drop.saveOptional(registries));
            }
            tag.put("PendingDrops", dropsTag);
        }
    }

    @Override
    protected void loadExtraData(CompoundTag tag, HolderLookup.Provider registries) {
        this.depleted = tag.getBoolean("Depleted");

        if (tag.contains("HasSolidBase")) {
            this.hasSolidBase = tag.getBoolean("HasSolidBase");
        } else {
            this.hasSolidBase = true;
        }

        if (tag.contains("TargetPos")) {
            this.targetPos = NbtUtils.readBlockPos(tag, "TargetPos").orElse(null);
        }
        // The queue is rebuilt from scratch; 10 is the NBT compound tag type, the form each saved
        // stack takes.
        this.pendingDrops.clear();
        if (tag.contains("PendingDrops")) {
            ListTag dropsTag = tag.getList("PendingDrops", 10);
            for (int i = 0; i < dropsTag.size(); i++) {
                this.pendingDrops.add(ItemStack.parseOptional(registries, dropsTag.getCompound(i)));
            }
        }
    }

    /**
     * Passes this entity's own dataAccess, unlike the client constructor, which builds its own.
     */
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new DrillMenu(id, playerInv, this.worldPosition, this.dataAccess);
    }
}
