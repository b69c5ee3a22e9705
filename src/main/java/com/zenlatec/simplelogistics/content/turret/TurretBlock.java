/*
 * Turret block with one state property, upside_down, chosen from the clicked face. It creates a
 * TurretBlockEntity and routes client and server ticks to that entity's static tick methods. Block
 * events are forwarded to the entity, which plays the recoil animation. The placer's facing seeds
 * the entity's initial yaw. When the block is replaced by a different block, the stack in
 * inventory slot 0 is dropped.
 */
package com.zenlatec.simplelogistics.content.turret;

import com.zenlatec.simplelogistics.content.group.OwnedBlock;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TurretBlock extends OwnedBlock {
    public static final MapCodec<TurretBlock> CODEC = simpleCodec(TurretBlock::new);
    @Override
    protected MapCodec<? extends OwnedBlock> codec() {
        return CODEC;
    }

    /**
     * True when hung from a ceiling. The block entity and renderer then flip the turret.
     */
    public static final BooleanProperty UPSIDE_DOWN = BooleanProperty.create("upside_down");

    public TurretBlock(Properties properties) {
        super(properties);
        // The default state can only be set here because the Block constructor has already built
        // stateDefinition through createBlockStateDefinition.
        registerDefaultState(this.stateDefinition.any().setValue(UPSIDE_DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UPSIDE_DOWN);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placing against the underside of a block (clicked face DOWN) gives a ceiling mount;
        // every other face gives an upright turret.
        return defaultBlockState().setValue(UPSIDE_DOWN, context.getClickedFace() == Direction.DOWN);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TurretBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide) {
            // As with the server ticker below, the type check skips any block entity at this
            // position that is not a turret.
            return (lvl, pos, st, be) -> { if (be instanceof TurretBlockEntity turret) TurretBlockEntity.clientTick(lvl, pos, st, turret); };
        }
        return (lvl, pos, st, be) -> { if (be instanceof TurretBlockEntity turret) TurretBlockEntity.serverTick(lvl, pos, st, turret); };
    }

    /**
     * Block event 1, sent on each shot, starts the recoil animation in the block entity.
     */
    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // The result of super is discarded; the return value comes only from the block entity, and
        // is false when there is none.
        super.triggerEvent(state, level, pos, id, param);
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }

    /**
     * Besides the owner, the turret starts out facing where the placer looks. The yaw uses the
     * block entity's own convention, including the flipped X of a ceiling mount.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (placer != null && level.getBlockEntity(pos) instanceof TurretBlockEntity turret) {
            // With pitch 0 this is a horizontal unit vector from the placer's yaw alone: a yaw of
            // 90 gives look (-1, 0, 0).
            Vec3 look = Vec3.directionFromRotation(0, placer.getYRot());
            // Tracing yaw 90: upright, atan2(0, -1) is 180 degrees, minus 180 gives 0; upside
            // down, dx becomes 1, atan2(0, 1) is 0, minus 180 gives -180.
            double dx = state.getValue(UPSIDE_DOWN) ? -look.x : look.x;
            turret.setInitialYaw((float) (Mth.atan2(look.z, dx) * (180 / Math.PI) - 180));
        }
    }

    /**
     * Loaded magazines are dropped with the block.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change on the same block, such as a different UPSIDE_DOWN value, keeps the
        // contents and skips super.
        if (!state.is(newState.getBlock())) {
            // Only the server spawns the drop, and it reads slot 0 before super runs, while the
            // block entity is still present.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof TurretBlockEntity turret) {
                popResource(level, pos, turret.inventory.getStackInSlot(0));
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }
}
