/*
 * A block that shows ore lying on a ground block. Its state holds a density from 1 to 3, the ore
 * type and the base type, while its block entity holds the remaining amount. Most behaviour is
 * borrowed from the base type's default state: sound, mining speed (eight times slower), explosion
 * resistance (eight times higher), the pick-block item and drops. A player break spawns the ore
 * drop, plus the base's drops if the tool qualifies, inside playerWillDestroy, so getDrops returns
 * nothing when the breaking entity is a player. Replacing it with a different block removes its
 * entry from the level's SurfaceOreManager.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurfaceOreBlock extends Block implements EntityBlock {
    /**
     * The density is kept in step with the block entity's amount through getDensityLevelForAmount.
     */
    public static final IntegerProperty DENSITY = IntegerProperty.create("density", 1, 3);
    public static final EnumProperty<SurfaceOreType> ORE_TYPE = EnumProperty.create("ore_type", SurfaceOreType.class);
    public static final EnumProperty<SurfaceOreBaseType> BASE_TYPE = EnumProperty.create("base_type", SurfaceOreBaseType.class);

    public SurfaceOreBlock(Properties properties) {
        // The map colour is chosen per state from the ore type, and the hasProperty guard gives
        // states without that property no colour.
        super(properties.mapColor(state -> {
            if (state.hasProperty(ORE_TYPE)) {
                return state.getValue(ORE_TYPE).getMapColor();
            }
            return MapColor.NONE;
        }));
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(DENSITY, 1)
                .setValue(ORE_TYPE, SurfaceOreType.IRON)
                .setValue(BASE_TYPE, SurfaceOreBaseType.GRASS)
        );
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DENSITY, ORE_TYPE, BASE_TYPE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new SurfaceOreBlockEntity(pos, state);
    }

    @Override
    protected @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected int getLightBlock(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        return 0;
    }

    @Override
    protected boolean propagatesSkylightDown(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        return true;
    }

    /**
     * The thresholds are exclusive. For example, 21 or 100 gives 3, 11 to 20 gives 2, and anything
     * up to 10, including zero or negative amounts, gives 1.
     */
    public static int getDensityLevelForAmount(int amount) {
        if (amount > 20) return 3;
        if (amount > 10) return 2;
        return 1;
    }

    @Override
    public @NotNull SoundType getSoundType(@NotNull BlockState state, @NotNull LevelReader level, @NotNull BlockPos pos, @Nullable Entity entity) {
        // A state without BASE_TYPE falls back to grass here and in each method below that reads
        // the base.
        BlockState base = state.hasProperty(BASE_TYPE)
                ? state.getValue(BASE_TYPE).getDefaultState()
                : Blocks.GRASS_BLOCK.defaultBlockState();
        return base.getSoundType(level, pos, entity);
    }

    @Override
    public float getDestroyProgress(@NotNull BlockState state, @NotNull Player player, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        BlockState base = state.hasProperty(BASE_TYPE)
                ? state.getValue(BASE_TYPE).getDefaultState()
                : Blocks.GRASS_BLOCK.defaultBlockState();

        // Progress per tick is divided by 8, so a base that breaks in 10 ticks takes 80 ticks as
        // ore.
        return base.getDestroyProgress(player, level, pos) / 8.0F;
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        BlockState base = state.hasProperty(BASE_TYPE)
                ? state.getValue(BASE_TYPE).getDefaultState()
                : Blocks.GRASS_BLOCK.defaultBlockState();
        // The multiplier is the inverse of the mining slowdown: a base resistance of 6 becomes 48.
        return base.getBlock().getExplosionResistance(base, level, pos, explosion) * 8.0F;
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        BlockState base = state.hasProperty(BASE_TYPE)
                ? state.getValue(BASE_TYPE).getDefaultState()
                : Blocks.GRASS_BLOCK.defaultBlockState();
        // Pick-block yields the base block's item, not an ore item.
        return new ItemStack(base.getBlock());
    }

    @Override
    public BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        // The client side and creative-mode players get no drops from this path.
        if (!level.isClientSide() && !player.isCreative()) {
            SurfaceOreType oreType = state.getValue(ORE_TYPE);
            // The ore drop is spawned whatever tool is held, and only the base's drops depend on
            // the tool.
            ItemStack oreDrop = oreType.getDrop();
            if (!oreDrop.isEmpty()) {
                Block.popResource(level, pos, oreDrop);
            }

            BlockState base = state.hasProperty(BASE_TYPE)
                    ? state.getValue(BASE_TYPE).getDefaultState()
                    : Blocks.GRASS_BLOCK.defaultBlockState();

            ItemStack tool = player.getMainHandItem();
            // For example, a stone base needs the correct tool, so breaking it by hand still
            // spawns the ore drop but no stone drops.
            boolean canHarvest = !base.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(base);

            if (canHarvest) {
                // The block entity is still present at this point, so it is passed to the base's
                // loot along with the player's tool.
                BlockEntity be = level.getBlockEntity(pos);
                Block.dropResources(base, level, pos, be, player, tool);
            }
        }
        super.playerWillDestroy(level, pos, state, player);
        return state;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a switch to a different block counts as removal. Density changes made by the block
        // entity keep the same block, so the manager entry and the block entity survive them.
        if (!state.is(newState.getBlock())) {
            if (level instanceof ServerLevel serverLevel) {
                SurfaceOreManager.get(serverLevel).removeOre(pos);
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }

    @NotNull
    @Override
    public List<ItemStack> getDrops(@NotNull BlockState state, LootParams.@NotNull Builder builder) {
        // Player-broken drops are already spawned in playerWillDestroy
        Entity entity = builder.getOptionalParameter(LootContextParams.THIS_ENTITY);
        // A player break already spawned its drops in playerWillDestroy, so returning them again
        // here would double them.
        if (entity instanceof Player) {
            return List.of();
        }

        List<ItemStack> drops = new ArrayList<>();

        SurfaceOreType oreType = state.getValue(ORE_TYPE);
        ItemStack oreDrop = oreType.getDrop();
        if (!oreDrop.isEmpty()) {
            drops.add(oreDrop);
        }

        BlockState base = state.hasProperty(BASE_TYPE)
                ? state.getValue(BASE_TYPE).getDefaultState()
                : Blocks.GRASS_BLOCK.defaultBlockState();
        // The loot builder's block state is swapped to the base so the base's loot table sees its
        // own block, and the builder passed in is changed in place.
        builder.withParameter(LootContextParams.BLOCK_STATE, base);
        drops.addAll(base.getDrops(builder));

        return drops;
    }
}
