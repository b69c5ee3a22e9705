/*
 * Defines the monitor block: a horizontally facing, stepped console whose outline is chosen per
 * facing from shapes built once at class load. Placing it turns its front toward the player, and
 * rotation and mirroring keep the facing consistent. It creates a RadarMonitorBlockEntity, and
 * opening it builds a RadarMonitorMenu bound to that entity, falling back to OwnedBlock for other
 * block entities.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.content.group.OwnedBlock;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Monitor físico que permite a los jugadores gestionar sus radares vinculados a
 * distancia.
 */
public class RadarMonitorBlock extends OwnedBlock {
    /**
     * simpleCodec rebuilds the block from its Properties through the single-argument constructor.
     */
    public static final com.mojang.serialization.MapCodec<RadarMonitorBlock> CODEC = simpleCodec(RadarMonitorBlock::new);
    @Override
    protected com.mojang.serialization.MapCodec<? extends OwnedBlock> codec() {
        return CODEC;
    }

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Filled once in the static block and then only read, keyed by the FACING value.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Alturas de los escalones de la consola
        double h0 = 6.0 / 16.0; // 0.375: Tramo inferior
        double h1 = 7.75 / 16.0; // 0.484375
        double h2 = 9.5 / 16.0; // 0.59375
        double h3 = 11.25 / 16.0; // 0.703125
        double h4 = 13.0 / 16.0; // 0.8125
        double hTop = 1.0; // 1.0

        // Layer 1: Base central (High Legs de 6px)
        // 16px en X, 16px en Z, altura 6px (Y de 0 a 6)
        VoxelShape northBase = Block.box(0, 0, 0, 16, 6, 16);

        // Escalones que se retiran hacia el sur a medida que suben
        VoxelShape northShape = Shapes.or(northBase,
                Shapes.create(0.0, h0, 1.0 / 8.0, 1.0, h1, 1.0),
                Shapes.create(0.0, h1, 1.0 / 4.0, 1.0, h2, 1.0),
                Shapes.create(0.0, h2, 3.0 / 8.0, 1.0, h3, 1.0),
                Shapes.create(0.0, h3, 1.0 / 2.0, 1.0, h4, 1.0),
                Shapes.create(0.0, h4, 5.0 / 8.0, 1.0, hTop, 1.0)).optimize();

        // Escalones que se retiran hacia el norte a medida que suben
        VoxelShape southBase = Block.box(0, 0, 0, 16, 6, 16);
        // Mirror of the north shape along Z. For example, the first step spans y 0.375 to 0.484
        // and z 0 to 0.875, and each higher step ends 1/8 block sooner.
        VoxelShape southShape = Shapes.or(southBase,
                Shapes.create(0.0, h0, 0.0, 1.0, h1, 7.0 / 8.0),
                Shapes.create(0.0, h1, 0.0, 1.0, h2, 3.0 / 4.0),
                Shapes.create(0.0, h2, 0.0, 1.0, h3, 5.0 / 8.0),
                Shapes.create(0.0, h3, 0.0, 1.0, h4, 1.0 / 2.0),
                Shapes.create(0.0, h4, 0.0, 1.0, hTop, 3.0 / 8.0)).optimize();

        // Escalones que se retiran hacia el este a medida que suben
        VoxelShape westBase = Block.box(0, 0, 0, 16, 6, 16);
        // Same stairs as north, but measured along X. Each step starts 1/8 further east: 0.125,
        // 0.25, 0.375, 0.5, then 0.625.
        VoxelShape westShape = Shapes.or(westBase,
                Shapes.create(1.0 / 8.0, h0, 0.0, 1.0, h1, 1.0),
                Shapes.create(1.0 / 4.0, h1, 0.0, 1.0, h2, 1.0),
                Shapes.create(3.0 / 8.0, h2, 0.0, 1.0, h3, 1.0),
                Shapes.create(1.0 / 2.0, h3, 0.0, 1.0, h4, 1.0),
                Shapes.create(5.0 / 8.0, h4, 0.0, 1.0, hTop, 1.0)).optimize();

        // Escalones que se retiran hacia el oeste a medida que suben
        VoxelShape eastBase = Block.box(0, 0, 0, 16, 6, 16);
        // Mirror of the west shape. The steps end at x 0.875, 0.75, 0.625, 0.5, then 0.375 as they
        // rise.
        VoxelShape eastShape = Shapes.or(eastBase,
                Shapes.create(0.0, h0, 0.0, 7.0 / 8.0, h1, 1.0),
                Shapes.create(0.0, h1, 0.0, 3.0 / 4.0, h2, 1.0),
                Shapes.create(0.0, h2, 0.0, 5.0 / 8.0, h3, 1.0),
                Shapes.create(0.0, h3, 0.0, 1.0 / 2.0, h4, 1.0),
                Shapes.create(0.0, h4, 0.0, 3.0 / 8.0, hTop, 1.0)).optimize();

        // Each of the four horizontal facings gets its own precomputed shape.
        SHAPES.put(Direction.NORTH, northShape);
        SHAPES.put(Direction.SOUTH, southShape);
        SHAPES.put(Direction.WEST, westShape);
        SHAPES.put(Direction.EAST, eastShape);
    }

    public RadarMonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the facing used when no placement context sets one.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block render through its baked block model.
        return net.minecraft.world.level.block.RenderShape.MODEL;
    }


    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The full cube is only a fallback for a facing with no entry in SHAPES.
        return SHAPES.getOrDefault(state.getValue(FACING), Shapes.block());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The console faces back toward the placer. For example, a player looking north places it
        // with FACING south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating the FACING value is enough, because the matching shape is looked up from FACING
        // on every call.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing.
        return this.rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarMonitorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos, OwnedBlockEntity be) {
        // The menu holds the block entity directly. The title comes from a translation key, not a
        // fixed string.
        if (be instanceof RadarMonitorBlockEntity monitorBe) {
            return new SimpleMenuProvider(
                    (containerId, playerInventory, playerEntity) -> new RadarMonitorMenu(containerId, monitorBe),
                    net.minecraft.network.chat.Component.translatable("screen.simplelogistics.radar_monitor"));
        }
        return super.getMenuProvider(state, level, pos, be);
    }
}
