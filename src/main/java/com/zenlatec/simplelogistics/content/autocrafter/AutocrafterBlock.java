package com.zenlatec.simplelogistics.content.autocrafter;

import com.zenlatec.simplelogistics.content.pipewrench.PipeWrenchItem;
import com.zenlatec.simplelogistics.content.pipewrench.WrenchMode;
import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The three autocrafter tiers share this class and one block entity type; they differ only in the
 * speed multiplier and, on the client, in the loop sound.
 */
public class AutocrafterBlock extends Block implements EntityBlock {
    /**
     * True while any neighbour sends a redstone signal; the block entity then stops crafting.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    private final float speedMultiplier;

    public AutocrafterBlock(Properties properties, float speedMultiplier) {
        super(properties);
        this.speedMultiplier = speedMultiplier;
        this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    /**
     * Multiplies the crafting time, so a higher tier has a smaller value: 0.5 crafts twice as fast
     * as 1.0.
     */
    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AutocrafterBlockEntity(pos, state);
    }

    /**
     * Both sides tick; AutocrafterBlockEntity.tick picks the client or server logic itself.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (lvl, pos, st, be) -> { if (be instanceof AutocrafterBlockEntity crafter) AutocrafterBlockEntity.tick(lvl, pos, st, crafter); };
    }

    /**
     * The block entity is the menu provider; the client menu reads the position back.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof AutocrafterBlockEntity crafter) {
            serverPlayer.openMenu(crafter, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * A speed upgrade goes straight into the upgrade slots, and the wrench in ROTATE_AUTOCRAFTER
     * mode turns the icon on the clicked face. Anything else falls through to opening the menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AutocrafterBlockEntity crafter)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.getItem() instanceof SpeedUpgradeItem) {
            return crafter.tryInsertSpeedUpgrade(stack, player, level, pos);
        }
        if (stack.getItem() instanceof PipeWrenchItem
                && WrenchMode.fromString(stack.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name())) == WrenchMode.ROTATE_AUTOCRAFTER) {
            if (!level.isClientSide) crafter.rotateFace(hit.getDirection());
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * The block entity exists only after placement, so the face masks are set up here rather
     * than in onPlace.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AutocrafterBlockEntity crafter) {
            crafter.updateAutoRenderMask();
        }
    }

    /**
     * Keeps POWERED in step with redstone and hides the face toward a neighbour that now covers
     * it.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        if (level.isClientSide) return;

        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, powered), 3);
        }
        if (level.getBlockEntity(pos) instanceof AutocrafterBlockEntity crafter) {
            for (Direction dir : Direction.values()) {
                if (pos.relative(dir).equals(fromPos)) crafter.updateFaceRenderMask(dir);
            }
        }
    }

    /**
     * Every slot is dropped: ingredients, output, upgrades and extra outputs.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof AutocrafterBlockEntity crafter) {
                ItemStackHandler inventory = crafter.getInventory();
                for (int i = 0; i < inventory.getSlots(); i++) {
                    popResource(level, pos, inventory.getStackInSlot(i));
                }
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }
}
