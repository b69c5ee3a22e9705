/*
 * Defines the extractor pipe block, which adds a POWERED state that mirrors the redstone input and
 * decides for each side whether to link to a pipe, insert into a neighbouring item handler, or
 * extract from it. Placement, shape updates and empty-hand clicks each choose the extracting side
 * in their own way. A newly chosen extracting side is never assigned while another side already
 * extracts. Sides that PipeBlockEntity reports as locked are forced to NONE.
 * ExtractorPipeBlockEntity reads POWERED and the INVENTORY_EXTRACT side to decide whether and
 * where to pull items.
 */
package com.zenlatec.simplelogistics.block;

import com.zenlatec.simplelogistics.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.item.PipeWrenchItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;

public abstract class ExtractorPipeBlock extends PipeBlock {
    /**
     * While this is true, ExtractorPipeBlockEntity skips extraction entirely.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ExtractorPipeBlock(Properties properties) {
        super(properties);
        // The default is false so that every state carries the property; getStateForPlacement then
        // overwrites it with the real signal.
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }
    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // The state is only written on the server, and only when the signal differs from the
        // stored value, which avoids a setBlock (flag 3: neighbours plus clients) on every
        // neighbour change.
        if (!level.isClientSide) {
            boolean hasSignal = level.hasNeighborSignal(pos);
            if (hasSignal != state.getValue(POWERED)) {
                level.setBlock(pos, state.setValue(POWERED, hasSignal), 3);
            }
        }
    }
    @Override
    protected PipeConnection getConnectionType(LevelAccessor level, BlockPos currentPos, Direction direction) {
        BlockPos neighborPos = currentPos.relative(direction);

        // A locked side is checked before anything else, so it stays NONE even when a pipe or
        // inventory sits next to it.
        if (level.getBlockEntity(currentPos) instanceof PipeBlockEntity pipe && pipe.isSideLocked(direction)) {
            return PipeConnection.NONE;
        }

        BlockState neighborState = level.getBlockState(neighborPos);
        BlockState currentState = level.getBlockState(currentPos);

        // Any PipeBlock neighbour counts as a pipe link, and that includes other extractor pipes,
        // so an extractor beside an extractor is never treated as an inventory.
        if (neighborState.getBlock() instanceof ExtractorPipeBlock) return PipeConnection.PIPE;
        if (neighborState.getBlock() instanceof PipeBlock) return PipeConnection.PIPE;

        // The capability lookup needs a full Level, so on other LevelAccessors this falls through
        // to NONE. An inventory side that already extracts keeps INVENTORY_EXTRACT, and any other
        // inventory side becomes INVENTORY_INSERT, so this method never moves the extraction face.
        if (level instanceof Level l && l.getCapability(Capabilities.ItemHandler.BLOCK, neighborPos, direction.getOpposite()) != null) {
            if (currentState.hasProperty(PROPERTY_BY_DIRECTION.get(direction)) &&
                    currentState.getValue(PROPERTY_BY_DIRECTION.get(direction)) == PipeConnection.INVENTORY_EXTRACT) {
                return PipeConnection.INVENTORY_EXTRACT;
            }
            return PipeConnection.INVENTORY_INSERT;
        }
        return PipeConnection.NONE;
    }
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos currentPos, BlockPos neighborPos) {
        // Locked sides short-circuit to NONE, just as they do in getConnectionType.
        if (level.getBlockEntity(currentPos) instanceof PipeBlockEntity pipe && pipe.isSideLocked(direction)) {
            return state.setValue(PROPERTY_BY_DIRECTION.get(direction), PipeConnection.NONE);
        }
        PipeConnection connection = getConnectionType(level, currentPos, direction);

        // When the neighbour is an inventory, the result from getConnectionType is overridden. The
        // side becomes EXTRACT only if no other side already extracts. For example, a chest placed
        // north of a pipe with no extracting side makes north EXTRACT, and a second chest added to
        // the south then becomes INSERT.
        boolean isInventory = hasInventory(level, currentPos, direction);

        if (isInventory) {
            boolean hasExistingOutput = false;
            for(Direction d : Direction.values()) {
                if (d != direction && state.getValue(PROPERTY_BY_DIRECTION.get(d)) == PipeConnection.INVENTORY_EXTRACT) {
                    hasExistingOutput = true;
                    break;
                }
            }
            if (!hasExistingOutput) {
                connection = PipeConnection.INVENTORY_EXTRACT;
            } else {
                connection = PipeConnection.INVENTORY_INSERT;
            }
        }
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction), connection);
    }
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = super.getStateForPlacement(context);
        // A null from the parent means placement is refused, so it is passed on unchanged.
        if (state == null) return null;
        state = state.setValue(POWERED, level.hasNeighborSignal(pos));
        // The opposite of the clicked face points at the block that was clicked against, which
        // makes it the preferred extraction side. If that block has no inventory, the first
        // inventory side found in Direction order (DOWN, UP, NORTH, SOUTH, WEST, EAST) is used
        // instead.
        Direction targetFace = context.getClickedFace().getOpposite();
        boolean hasInventoryAtTarget = hasInventory(level, pos, targetFace);
        if (!hasInventoryAtTarget) {
            for (Direction dir : Direction.values()) {
                if (hasInventory(level, pos, dir)) {
                    targetFace = dir;
                    hasInventoryAtTarget = true;
                    break;
                }
            }
        }
        // Every side is rewritten here, replacing whatever the parent set. The target side becomes
        // EXTRACT, other inventories become INSERT, pipe neighbours become PIPE, and all remaining
        // sides become NONE.
        for (Direction direction : Direction.values()) {
            PipeConnection type = PipeConnection.NONE;
            if (hasInventoryAtTarget && direction == targetFace) {
                type = PipeConnection.INVENTORY_EXTRACT;
            } else if (hasInventory(level, pos, direction)) {
                type = PipeConnection.INVENTORY_INSERT;
            } else if (hasConnection(level, pos, direction)) {
                type = PipeConnection.PIPE;
            }
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), type);
        }
        return state;
    }
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A wrench is handed to PipeBlock's own interaction rather than cycling the extraction
        // face.
        if (stack.getItem() instanceof PipeWrenchItem) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }
        // Any other held item passes through, so normal item use such as placing a block still
        // works against the pipe.
        if (!stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server changes the state. sidedSuccess returns SUCCESS on the client and
        // CONSUME on the server.
        if (!level.isClientSide) {
            cycleExtractionFace(state, level, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
    /**
     * Collects the unlocked inventory sides in Direction order and advances the extracting side to
     * the next one, wrapping around at the end. For example, with inventories on NORTH and EAST
     * and NORTH extracting, the index goes (0 + 1) % 2 = 1, giving EAST, and the next click
     * returns to NORTH. If no side extracts, or the extracting side is not in the list, the first
     * listed side is chosen. The previous extracting side is turned back to INSERT.
     */
    private void cycleExtractionFace(BlockState state, Level level, BlockPos pos) {
        Direction currentExtraction = null;
        List<Direction> inventories = new ArrayList<>();
        PipeBlockEntity pipeBe = level.getBlockEntity(pos) instanceof PipeBlockEntity be ? be : null;
        for (Direction dir : Direction.values()) {
            if (hasInventory(level, pos, dir)) {
                if (pipeBe == null || !pipeBe.isSideLocked(dir)) {
                    inventories.add(dir);
                }
            }
            if (state.getValue(PROPERTY_BY_DIRECTION.get(dir)) == PipeConnection.INVENTORY_EXTRACT) {
                currentExtraction = dir;
            }
        }
        // With no usable inventory, nothing changes and no sound plays.
        if (inventories.isEmpty()) return;
        Direction nextExtraction;
        if (currentExtraction == null || !inventories.contains(currentExtraction)) {
            nextExtraction = inventories.getFirst();
        } else {
            int index = inventories.indexOf(currentExtraction);
            int nextIndex = (index + 1) % inventories.size();
            nextExtraction = inventories.get(nextIndex);
        }
        BlockState newState = state;
        if (currentExtraction != null) {
            newState = newState.setValue(PROPERTY_BY_DIRECTION.get(currentExtraction), PipeConnection.INVENTORY_INSERT);
        }
        newState = newState.setValue(PROPERTY_BY_DIRECTION.get(nextExtraction), PipeConnection.INVENTORY_EXTRACT);
        level.setBlock(pos, newState, 3);
        level.playSound(null, pos, SoundEvents.COPPER_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
    }
    /**
     * Unlike getConnectionType, this excludes neighbouring extractor pipes even when they expose
     * an item handler, so one extractor can never pick another as its extraction or insert target.
     */
    private boolean hasInventory(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockPos neighbor = pos.relative(dir);
        if (level instanceof Level l) {
            return l.getCapability(Capabilities.ItemHandler.BLOCK, neighbor, dir.getOpposite()) != null &&
                    !(level.getBlockState(neighbor).getBlock() instanceof ExtractorPipeBlock);
        }
        return false;
    }
    /**
     * This ignores side locks; getStateForPlacement uses it before any block entity exists.
     */
    private boolean hasConnection(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockPos neighbor = pos.relative(dir);
        BlockState s = level.getBlockState(neighbor);
        return s.getBlock() instanceof PipeBlock;
    }
}
