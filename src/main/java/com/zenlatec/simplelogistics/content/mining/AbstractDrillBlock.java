package com.zenlatec.simplelogistics.content.mining;

import com.zenlatec.simplelogistics.content.upgrade.ISpeedUpgradable;
import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Shared block of the drill and the excavator. Subclasses only choose their block entity.
 */
public abstract class AbstractDrillBlock extends Block implements EntityBlock {
    public AbstractDrillBlock(Properties properties) {
        super(properties);
    }

    /**
     * Both sides tick; the block entity picks the client or server logic itself.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (lvl, pos, st, be) -> { if (be instanceof AbstractDrillBlockEntity drill) AbstractDrillBlockEntity.tick(lvl, pos, st, drill); };
    }

    /**
     * The client menu reads the position back from the buffer.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * A held speed upgrade goes straight into the upgrade slots; anything else opens the menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof SpeedUpgradeItem && level.getBlockEntity(pos) instanceof ISpeedUpgradable machine) {
            return machine.tryInsertSpeedUpgrade(stack, player, level, pos);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * The machine state (base below, ore or deposit around) is first computed once placed, and
     * again whenever a neighbour changes.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AbstractDrillBlockEntity drill) {
            drill.updateMachineState();
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AbstractDrillBlockEntity drill) {
            drill.updateMachineState();
        }
    }

    /**
     * The output and the upgrades are dropped with the block.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof AbstractDrillBlockEntity drill) {
                for (int i = 0; i < drill.inventory.getSlots(); i++) {
                    popResource(level, pos, drill.inventory.getStackInSlot(i));
                }
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }
}
