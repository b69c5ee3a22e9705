/*
 * Defines a pipe block whose state records, for each of its six sides, a connection kind worked
 * out from the neighbouring block: another pipe, a block exposing an item handler on the facing
 * side, or nothing. Per-side locks stored on the block entity can force any side to nothing.
 * Connections are recomputed on placement, shape updates and neighbour notifications, and by the
 * wrench and bare-hand interactions; on the server most state-changing paths invalidate the
 * affected PipeNetwork and push the new state into the level's PipeGraphManager. A cover block
 * stored in the block entity, flagged by HAS_COVER, takes over shape, collision, hardness, sound,
 * light and explosion behaviour while present. useItemOn handles clicks in priority order:
 * inventory-face toggle or filter menu, wrench modes, swapping to another pipe type, then applying
 * a cover.
 */
package com.zenlatec.simplelogistics.content.pipes.block;

import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilterMenu;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.content.pipewrench.PipeWrenchItem;
import com.zenlatec.simplelogistics.content.pipewrench.WrenchMode;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * SimpleWaterloggedBlock supplies the default fluid placement and pickup logic, which reads the
 * WATERLOGGED property. EntityBlock gives each pipe a ticking PipeBlockEntity that holds the
 * cover, locks and insert faces read throughout this class.
 */
public class PipeBlock extends Block implements SimpleWaterloggedBlock, EntityBlock {

    /**
     * One property per side. Its value is the PipeConnection kind for that face, written by
     * getTrueConnection results and by the wrench and hand toggles in useItemOn.
     */
    public static final EnumProperty<PipeConnection> NORTH = EnumProperty.create("north", PipeConnection.class);
    public static final EnumProperty<PipeConnection> EAST = EnumProperty.create("east", PipeConnection.class);
    public static final EnumProperty<PipeConnection> SOUTH = EnumProperty.create("south", PipeConnection.class);
    public static final EnumProperty<PipeConnection> WEST = EnumProperty.create("west", PipeConnection.class);
    public static final EnumProperty<PipeConnection> UP = EnumProperty.create("up", PipeConnection.class);
    public static final EnumProperty<PipeConnection> DOWN = EnumProperty.create("down", PipeConnection.class);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Each cover-aware override checks this flag first and then also requires a non-null cover in
     * the block entity, so the flag alone never changes behaviour.
     */
    public static final BooleanProperty HAS_COVER = BooleanProperty.create("has_cover");

    /**
     * Lets loops over Direction.values() reach the matching property. All six directions are
     * mapped, so get never returns null for a real Direction.
     */
    public static final Map<Direction, EnumProperty<PipeConnection>> PROPERTY_BY_DIRECTION = new EnumMap<>(Direction.class);
    static {
        PROPERTY_BY_DIRECTION.put(Direction.NORTH, NORTH);
        PROPERTY_BY_DIRECTION.put(Direction.EAST, EAST);
        PROPERTY_BY_DIRECTION.put(Direction.SOUTH, SOUTH);
        PROPERTY_BY_DIRECTION.put(Direction.WEST, WEST);
        PROPERTY_BY_DIRECTION.put(Direction.UP, UP);
        PROPERTY_BY_DIRECTION.put(Direction.DOWN, DOWN);
    }

    /**
     * Coordinates are in sixteenths of a block. The core is the 8x8x8 cube from 4 to 12 on each
     * axis, and each arm is an 8x8x4 slab running from the core out to one face.
     */
    private static final VoxelShape CENTER_SHAPE = box(4.0, 4.0, 4.0, 12.0, 12.0, 12.0);
    private static final VoxelShape NORTH_SHAPE = box(4.0, 4.0, 0.0, 12.0, 12.0, 4.0);
    private static final VoxelShape SOUTH_SHAPE = box(4.0, 4.0, 12.0, 12.0, 12.0, 16.0);
    private static final VoxelShape WEST_SHAPE = box(0.0, 4.0, 4.0, 4.0, 12.0, 12.0);
    private static final VoxelShape EAST_SHAPE = box(12.0, 4.0, 4.0, 16.0, 12.0, 12.0);
    private static final VoxelShape UP_SHAPE = box(4.0, 12.0, 4.0, 12.0, 16.0, 12.0);
    private static final VoxelShape DOWN_SHAPE = box(4.0, 0.0, 4.0, 12.0, 4.0, 12.0);

    /**
     * Used for any Mob whatever its connections. It is a post 8 wide and 8 tall rising from the
     * block floor, lower than the core's top at 12.
     */
    private static final VoxelShape MOB_COLLISION_SHAPE = box(4.0, 0.0, 4.0, 12.0, 8.0, 12.0);

    /**
     * Indexed by the six-bit mask from getShapeIndex, so all 64 combinations of connected arms are
     * built once and looked up afterwards.
     */
    private static final VoxelShape[] SHAPE_CACHE = new VoxelShape[64];
    static {
        // Each set bit adds the arm for that side, in the same bit order as getShapeIndex: north
        // 1, east 2, south 4, west 8, up 16, down 32. For example, index 5 (1|4) gives the core
        // plus the north and south arms, a straight north-south run.
        for (int i = 0; i < 64; i++) {
            VoxelShape shape = CENTER_SHAPE;
            if ((i & 1) != 0) shape = Shapes.or(shape, NORTH_SHAPE);
            if ((i & 2) != 0) shape = Shapes.or(shape, EAST_SHAPE);
            if ((i & 4) != 0) shape = Shapes.or(shape, SOUTH_SHAPE);
            if ((i & 8) != 0) shape = Shapes.or(shape, WEST_SHAPE);
            if ((i & 16) != 0) shape = Shapes.or(shape, UP_SHAPE);
            if ((i & 32) != 0) shape = Shapes.or(shape, DOWN_SHAPE);
            // optimize merges the unioned boxes once here, so getActualShape returns a prebuilt
            // shape instead of repeating Shapes.or calls at runtime.
            SHAPE_CACHE[i] = shape.optimize();
        }
    }

    public PipeBlock(Properties properties) {
        // dynamicShape is set because the shapes here also depend on the block entity's cover and
        // on the viewing player, not on the block state alone.
        super(properties.dynamicShape());
        // The registered default has no connections, no water, no power and no cover;
        // getStateForPlacement fills in the real values.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, PipeConnection.NONE).setValue(EAST, PipeConnection.NONE)
                .setValue(SOUTH, PipeConnection.NONE).setValue(WEST, PipeConnection.NONE)
                .setValue(UP, PipeConnection.NONE).setValue(DOWN, PipeConnection.NONE)
                .setValue(WATERLOGGED, false)
                .setValue(POWERED, false)
                .setValue(HAS_COVER, false));
    }

    /**
     * Builds the SHAPE_CACHE index from the sides whose kind reports isConnected. Example: only
     * east and up connected gives 2|16 = 18.
     */
    private int getShapeIndex(BlockState state) {
        int index = 0;
        if (state.getValue(NORTH).isConnected()) index |= 1;
        if (state.getValue(EAST).isConnected()) index |= 2;
        if (state.getValue(SOUTH).isConnected()) index |= 4;
        if (state.getValue(WEST).isConnected()) index |= 8;
        if (state.getValue(UP).isConnected()) index |= 16;
        if (state.getValue(DOWN).isConnected()) index |= 32;
        return index;
    }

    /**
     * The same translation key is shown for every block of this class, whichever pipe type it is
     * registered as.
     */
    @Override public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag type) {
        tooltip.add(Component.translatable("tooltip.simplelogistics.oak_pipe").withStyle(ChatFormatting.GRAY));
    }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PipeBlockEntity(pos, state); }
    /**
     * The ticker is handed out on both logical sides. The instanceof check skips any other block
     * entity type passed in and forwards pipes to PipeBlockEntity.tick.
     */
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (lvl, pos, st, be) -> { if (be instanceof PipeBlockEntity pipe) PipeBlockEntity.tick(lvl, pos, st, pipe); };
    }

    /**
     * Each branch returns sidedSuccess, so only the first matching branch acts on a click. A click
     * that matches no branch falls through to the default interaction.
     */
    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {

        // An empty main hand with something in the off hand passes on, so the off-hand item gets
        // its own useItemOn call.
        if (hand == InteractionHand.MAIN_HAND && stack.isEmpty() && !player.getOffhandItem().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // When the main hand holds an item, the off-hand call defers to default handling, so one
        // click is not handled twice.
        if (hand == InteractionHand.OFF_HAND && !player.getMainHandItem().isEmpty()) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }

        boolean hasCover = state.getValue(HAS_COVER);
        // Holding a different pipe type, or a present cover, blocks the inventory toggle and
        // filter menu branch below; the pipe swap branch further down still handles a held pipe.
        boolean preventPipeInteractions = shouldHideFaces(state.getBlock(), stack) || hasCover;

        // A hit inside an arm region picks that arm's side, while a core hit (null) falls back to
        // the clicked face. Example: a click on the core's top at local y 0.75 gives null, so
        // targetSide becomes UP from the hit face.
        Direction exactTarget = getTargetDirection(hit, pos);
        Direction targetSide = exactTarget != null ? exactTarget : hit.getDirection();

        PipeConnection conn = state.getValue(PROPERTY_BY_DIRECTION.get(targetSide));
        BlockEntity be = level.getBlockEntity(pos);
        PipeBlockEntity pipeBE = be instanceof PipeBlockEntity pipe ? pipe : null;

        boolean holdingValidCover = false;
        net.minecraft.world.level.block.state.BlockState coverStateToPlace = null;

        // Cover detection only. A held non-pipe block item is asked for its placement state as if
        // placed against the face turned toward the player, and that state is kept only if
        // isValidCover accepts it. Sneaking skips this, so the filter menu stays reachable while
        // holding a block.
        if (!player.isShiftKeyDown() && stack.getItem() instanceof net.minecraft.world.item.BlockItem blockItem) {
            if (!(blockItem.getBlock() instanceof PipeBlock)) {
                // orderedByNearest(player)[0] is the direction the player looks along most; its
                // opposite is the face turned toward the player, so directional covers are
                // oriented by where the player stands.
                net.minecraft.core.Direction faceFromPlayer = net.minecraft.core.Direction.orderedByNearest(player)[0].getOpposite();
                net.minecraft.world.phys.BlockHitResult fakeHit = new net.minecraft.world.phys.BlockHitResult(hit.getLocation(), faceFromPlayer, pos, hit.isInside());
                net.minecraft.world.item.context.BlockPlaceContext placeContext = new net.minecraft.world.item.context.BlockPlaceContext(player, hand, stack, fakeHit);

                net.minecraft.world.level.block.state.BlockState potentialCover = blockItem.getBlock().getStateForPlacement(placeContext);
                // getStateForPlacement may return null when placement is refused, so the block's
                // default state is tried instead.
                if (potentialCover == null) potentialCover = blockItem.getBlock().defaultBlockState();

                if (isValidCover(potentialCover, level, pos)) {
                    holdingValidCover = true;
                    coverStateToPlace = potentialCover;
                }
            }
        }

        boolean isWrench = stack.getItem() instanceof PipeWrenchItem;
        // A wrench with no stored mode counts as SPLIT.
        WrenchMode mode = isWrench ? WrenchMode.fromString(stack.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name())) : null;

        boolean isWrenchSplit = mode == WrenchMode.SPLIT;
        // Inventory faces respond unless a valid cover is held and the click landed on the core.
        // Aiming at the arm itself still toggles the face while holding a cover block.
        boolean canInteractInventory = conn.isInventory() && (!holdingValidCover || exactTarget != null);

        // With the wrench in SPLIT mode this branch is skipped, so inventory sides are locked and
        // unlocked by the wrench branch like pipe sides.
        if (!preventPipeInteractions && canInteractInventory && !isWrenchSplit) {
            if (player.isShiftKeyDown()) {
                // The menu opens only on the server. The position and side are written to the
                // buffer so the client menu is built for the same face.
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    Direction finalTargetSide = targetSide;
                    net.minecraft.world.MenuProvider provider = new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new PipeFilterMenu(id, inv, pos, finalTargetSide), net.minecraft.network.chat.Component.literal("Pipe Filter"));
                    serverPlayer.openMenu(provider, (net.minecraft.network.RegistryFriendlyByteBuf buf) -> { buf.writeBlockPos(pos); buf.writeEnum(finalTargetSide); });
                }
            } else if (!level.isClientSide && pipeBE != null) {
                // Flips between insert and extract: an INVENTORY_INSERT face becomes
                // INVENTORY_EXTRACT, and any other inventory kind becomes INVENTORY_INSERT.
                PipeConnection newConn = (conn == PipeConnection.INVENTORY_INSERT) ? PipeConnection.INVENTORY_EXTRACT : PipeConnection.INVENTORY_INSERT;
                BlockState newState = state.setValue(PROPERTY_BY_DIRECTION.get(targetSide), newConn);
                // The block entity flag is set with the state, because getConnectionType reads
                // isInsertFace. Later rechecks then keep the new kind instead of turning it back.
                pipeBE.setInsertFace(targetSide, newConn == PipeConnection.INVENTORY_INSERT);
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(pos, newState, 3);
                level.playSound(null, pos, SoundEvents.COPPER_PLACE, SoundSource.BLOCKS, 1.0F, 1.2F);
                PipeNetwork.invalidateNetwork(level, pos);

                if (level instanceof ServerLevel serverLevel) {
                    PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, newState);
                }
            }
            // Also returned when nothing was done, such as on the client or with no block entity,
            // so the click is still consumed.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        if (isWrench) {
            // On a covered pipe SPLIT does nothing here, and the click continues down the chain.
            if (mode == WrenchMode.SPLIT && !hasCover) {
                if (!level.isClientSide && pipeBE != null) {
                    // Toggles the lock on this side and mirrors it on a neighbouring pipe's facing
                    // side, so both ends agree. getTrueConnection treats a lock on either end as a
                    // break.
                    boolean currentlyLocked = pipeBE.isSideLocked(targetSide);
                    boolean newLockedState = !currentlyLocked;

                    pipeBE.setSideLocked(targetSide, newLockedState);

                    net.minecraft.core.BlockPos neighborPos = pos.relative(targetSide);
                    net.minecraft.world.level.block.state.BlockState neighborState = level.getBlockState(neighborPos);

                    if (neighborState.getBlock() instanceof PipeBlock && level.getBlockEntity(neighborPos) instanceof PipeBlockEntity neighborPipe) {
                        neighborPipe.setSideLocked(targetSide.getOpposite(), newLockedState);
                    }

                    // updateShape recomputes this side through getTrueConnection, which now sees
                    // the lock. A locked side becomes NONE, and an unlocked side is derived again
                    // from the neighbour.
                    net.minecraft.world.level.block.state.BlockState newState = state.updateShape(targetSide, neighborState, level, pos, neighborPos);
                    level.setBlock(pos, newState, 3);

                    if (neighborState.getBlock() instanceof PipeBlock) {
                        // The neighbour pipe is recomputed against this pipe's new state, so its
                        // facing side changes in the same click and does not wait for a later
                        // update.
                        net.minecraft.world.level.block.state.BlockState updatedNeighborState = neighborState.updateShape(targetSide.getOpposite(), newState, level, neighborPos, pos);
                        level.setBlock(neighborPos, updatedNeighborState, 3);
                    }

                    PipeNetwork.invalidateNetwork(level, pos);
                    PipeNetwork.invalidateNetwork(level, neighborPos);

                    if (level instanceof ServerLevel serverLevel) {
                        PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, newState);
                        if (neighborState.getBlock() instanceof PipeBlock) {
                            // Reads the neighbour back from the level instead of using
                            // updatedNeighborState, so the graph receives whatever the level holds
                            // after both setBlock calls.
                            PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, neighborPos, level.getBlockState(neighborPos));
                        }
                    }

                    level.playSound(null, pos, net.minecraft.sounds.SoundEvents.COPPER_PLACE, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.2F);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            if (mode == WrenchMode.REMOVE_COVER) {
                // Acts only when a cover is stored. The cover comes back as one item of its block,
                // going into the inventory or dropped at the player when full; creative players
                // get nothing.
                if (!level.isClientSide && pipeBE != null && pipeBE.getCoverBlock() != null) {
                    ItemStack coverStack = new ItemStack(pipeBE.getCoverBlock().getBlock());
                    pipeBE.setCoverBlock(null);
                    if (!player.getAbilities().instabuild) { if (!player.getInventory().add(coverStack)) player.drop(coverStack, false); }
                    level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
        }

        // Holding a pipe block of a different type swaps this pipe for it, unless a cover is
        // present.
        Block replacementBlock = getReplacementPipe(state.getBlock(), stack);
        if (replacementBlock != null && !hasCover) {
            if (!level.isClientSide) {
                performExchange(level, pos, player, stack, state, replacementBlock);
                // Update the node state in the graph
                if (level instanceof ServerLevel serverLevel) {
                    // The state is read back from the level because performExchange builds the new
                    // state itself and may return early without changing anything.
                    PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, level.getBlockState(pos));
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // A cover is applied only when none is stored yet. Holding a cover on an already covered
        // pipe falls through to the default interaction.
        if (pipeBE != null && holdingValidCover && pipeBE.getCoverBlock() == null) {
            if (!level.isClientSide) {
                pipeBE.setCoverBlock(coverStateToPlace);
                level.playSound(null, pos, coverStateToPlace.getSoundType(level, pos, player).getPlaceSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
                // One item is consumed outside creative mode.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /**
     * Replaces the pipe at pos with replacementBlock, keeping each side's kind, water, power and
     * cover flag, and loading the old block entity's saved data into the new one. Outside creative
     * mode the old pipe comes back as an item and one held pipe is used up. Does nothing when the
     * current block entity is not a pipe.
     */
    private void performExchange(Level level, BlockPos pos, Player player, ItemStack heldStack, BlockState oldState, Block replacementBlock) {
        BlockEntity oldBe = level.getBlockEntity(pos);
        if (!(oldBe instanceof PipeBlockEntity)) return;

        // The snapshot is taken before setBlock, because changing the block replaces the old block
        // entity.
        CompoundTag tag = oldBe.saveWithFullMetadata(level.registryAccess());

        BlockState newState = replacementBlock.defaultBlockState();

        // Copies each side's kind as stored, without recomputing it, so the insert/extract choice
        // on inventory faces carries over unchanged.
        for (Direction dir : Direction.values()) {
            newState = newState.setValue(PROPERTY_BY_DIRECTION.get(dir), oldState.getValue(PROPERTY_BY_DIRECTION.get(dir)));
        }
        newState = newState.setValue(WATERLOGGED, oldState.getValue(WATERLOGGED))
                .setValue(POWERED, oldState.getValue(POWERED))
                .setValue(HAS_COVER, oldState.getValue(HAS_COVER));

        level.setBlock(pos, newState, 3);

        BlockEntity newBe = level.getBlockEntity(pos);
        if (newBe instanceof PipeBlockEntity newPipe) {
            // Loads whatever the old block entity saved into the fresh one, marks it changed, then
            // sends the block update so clients see the loaded data.
            newPipe.loadWithComponents(tag, level.registryAccess());
            newPipe.setChanged();
            level.sendBlockUpdated(pos, newState, newState, 3);
        }

        if (!player.getAbilities().instabuild) {
            ItemStack oldBlockStack = new ItemStack(oldState.getBlock().asItem());
            if (!player.getInventory().add(oldBlockStack)) {
                player.drop(oldBlockStack, false);
            }
            heldStack.shrink(1);
        }

        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8F, 0.5F);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Identical states are skipped, so setting the same state again does not invalidate the
        // network; any real change does.
        if (!level.isClientSide && !state.equals(oldState)) {
            PipeNetwork.invalidateNetwork(level, pos);

            if (level instanceof ServerLevel serverLevel) {
                PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, state);
            }
        }
        super.onPlace(state, level, pos, oldState, isMoving);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block changes to a different block. A state change within the same
        // pipe is handled by onPlace instead.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level instanceof ServerLevel serverLevel) {
            // A swap to another pipe type keeps the graph node, since the new block's onPlace
            // updates it in place.
            boolean replacedByPipe = newState.getBlock() instanceof PipeBlock;

            if (!replacedByPipe) {
                PipeGraphManager.get(serverLevel).removeNode(serverLevel, pos);
                // After the node is removed, each adjacent pipe has its network invalidated and
                // its current state sent to the graph again.
                for (Direction dir : Direction.values()) {
                    BlockPos neighborPos = pos.relative(dir);
                    if (level.getBlockState(neighborPos).getBlock() instanceof PipeBlock) {
                        PipeNetwork.invalidateNetwork(level, neighborPos);
                        PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, neighborPos, level.getBlockState(neighborPos));
                    }
                }
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    // Connection type towards a side, treated as NONE if either pipe has locked that side
    protected PipeConnection getTrueConnection(BlockState state, net.minecraft.world.level.LevelAccessor level, BlockPos pos, Direction dir) {
        // Locks are checked only when the side would otherwise connect: this pipe's own lock
        // first, then a neighbouring pipe's lock on its facing side. Example: a pipe to the east
        // with its west side locked makes EAST resolve to NONE, even with no lock here.
        PipeConnection baseConn = getConnectionType(state, level, pos, dir);
        if (baseConn != PipeConnection.NONE) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof PipeBlockEntity pipe && pipe.isSideLocked(dir)) {
                return PipeConnection.NONE;
            }

            BlockPos neighborPos = pos.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);

            if (neighborState.getBlock() instanceof PipeBlock) {
                BlockEntity nbe = level.getBlockEntity(neighborPos);
                if (nbe instanceof PipeBlockEntity nPipe && nPipe.isSideLocked(dir.getOpposite())) {
                    return PipeConnection.NONE;
                }
            }
        }
        return baseConn;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos currentPos, BlockPos neighborPos) {
        // A waterlogged pipe schedules a water tick on each shape update, so the water keeps
        // flowing as it does for other waterlogged blocks.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(currentPos, Fluids.WATER, Fluids.WATER.getTickDelay(level));

        // Only the side facing the changed neighbour is recomputed; the other five keep their
        // stored kinds.
        PipeConnection newConnection = getTrueConnection(state, level, currentPos, direction);

        BlockState newState = state.setValue(PROPERTY_BY_DIRECTION.get(direction), newConnection);

        // The reference comparison works because setValue returns the same state instance when the
        // value is unchanged, so the graph is updated only for a real change on the server.
        if (state != newState && !level.isClientSide() && level instanceof ServerLevel serverLevel) {
            PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, currentPos, newState);
        }
        // On the client, a covered pipe asks its block entity to refresh model data after the
        // neighbour change.
        if (level.isClientSide() && state.getValue(HAS_COVER)) {
            BlockEntity be = level.getBlockEntity(currentPos);
            if (be instanceof PipeBlockEntity pipeBE) {
                pipeBE.requestModelDataUpdate();
            }
        }
        return newState;
    }

    private Block getUpgradePipe(Block currentBlock, ItemStack heldItem) {
        Item item = heldItem.getItem();
        if (currentBlock == ModBlocks.OAK_PIPE.get() && item == Items.COPPER_INGOT) return ModBlocks.COPPER_PIPE.get();
        if (currentBlock == ModBlocks.COPPER_PIPE.get() && item == Items.IRON_INGOT) return ModBlocks.IRON_PIPE.get();
        if (currentBlock == ModBlocks.IRON_PIPE.get() && item == Items.GOLD_INGOT) return ModBlocks.GOLDEN_PIPE.get();
        if (currentBlock == ModBlocks.GOLDEN_PIPE.get() && item == Items.DIAMOND) return ModBlocks.DIAMOND_PIPE.get();
        return null;
    }

    /**
     * Returns the held pipe block only if it is a different pipe block than the current one; the
     * same type, a non-pipe block or a non-block item give null.
     */
    private Block getReplacementPipe(Block currentBlock, ItemStack heldItem) {
        if (heldItem.getItem() instanceof BlockItem blockItem) {
            Block heldBlock = blockItem.getBlock();
            if (heldBlock instanceof PipeBlock && heldBlock != currentBlock) {
                return heldBlock;
            }
        }
        return null;
    }

    /**
     * Ignores locks. A neighbouring pipe block gives PIPE; otherwise an item handler exposed on
     * the neighbour's facing side makes it an inventory face; otherwise NONE. For inventories the
     * block entity's isInsertFace decides insert or extract, and without a block entity the
     * state's current value decides, defaulting to extract.
     */
    protected PipeConnection getConnectionType(BlockState currentState, net.minecraft.world.level.LevelAccessor level, BlockPos currentPos, Direction direction) {
        BlockPos neighborPos = currentPos.relative(direction);
        BlockState neighborState = level.getBlockState(neighborPos);

        if (neighborState.getBlock() instanceof PipeBlock) return PipeConnection.PIPE;

        // Capabilities can only be queried on a Level, so other LevelAccessor types give NONE for
        // every neighbour that is not a pipe.
        if (level instanceof Level actualLevel) {
            IItemHandler capability = actualLevel.getCapability(Capabilities.ItemHandler.BLOCK, neighborPos, direction.getOpposite());
            if (capability != null) {
                BlockEntity be = actualLevel.getBlockEntity(currentPos);
                if (be instanceof PipeBlockEntity pipeBE) {
                    return pipeBE.isInsertFace(direction) ? PipeConnection.INVENTORY_INSERT : PipeConnection.INVENTORY_EXTRACT;
                }
                // Reached when no pipe block entity is present, as before the pipe is placed. A
                // side that already reads INVENTORY_INSERT keeps it, and anything else becomes
                // INVENTORY_EXTRACT.
                if (currentState.hasProperty(PROPERTY_BY_DIRECTION.get(direction)) && currentState.getValue(PROPERTY_BY_DIRECTION.get(direction)) == PipeConnection.INVENTORY_INSERT) {
                    return PipeConnection.INVENTORY_INSERT;
                }
                return PipeConnection.INVENTORY_EXTRACT;
            }
        }
        return PipeConnection.NONE;
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, net.minecraft.world.level.material.FluidState fluid) {
        // Breaking a covered pipe removes only the cover. It drops as an item outside creative
        // mode and is cleared on the server, and returning false leaves the pipe in place, so a
        // second break is needed to remove the pipe.
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            if (!level.isClientSide() && !player.isCreative()) {
                popResource(level, pos, new ItemStack(pipe.getCoverBlock().getBlock()));
            }
            if (!level.isClientSide()) {
                pipe.setCoverBlock(null);
            }
            return false;
        }
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
        // An explosion drops the cover item here, before super removes the block.
        if (!level.isClientSide && state.hasProperty(HAS_COVER) && state.getValue(HAS_COVER)) {
            if (level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
                popResource(level, pos, new ItemStack(pipe.getCoverBlock().getBlock()));
            }
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // Server only. First syncs POWERED with the redstone signal, then rechecks the side facing
        // the changed block, or all six sides when fromPos is not adjacent.
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        if (!level.isClientSide) {
            boolean hasSignal = level.hasNeighborSignal(pos);
            if (hasSignal != state.getValue(POWERED)) {
                // state is reassigned so the rechecks below build on the powered state just
                // written. With the old state, their setBlock would put POWERED back.
                state = state.setValue(POWERED, hasSignal);
                level.setBlock(pos, state, 3);

                if (level instanceof ServerLevel serverLevel) {
                    PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, state);
                }

                // When power changes, each neighbour behind an INVENTORY_INSERT face is passed to
                // PipeNetwork.notifyInventoryUpdate.
                for (Direction d : Direction.values()) {
                    if (state.getValue(PROPERTY_BY_DIRECTION.get(d)) == PipeConnection.INVENTORY_INSERT) {
                        PipeNetwork.notifyInventoryUpdate(level, pos.relative(d));
                    }
                }
            }

            Direction dir = getDirectionToNeighbor(pos, fromPos);
            if (dir != null) {
                recheckConnection(state, level, pos, dir);
            } else {
                for (Direction d : Direction.values()) {
                    recheckConnection(state, level, pos, d);
                }
            }
        }
    }

    @Override
    public void onNeighborChange(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos, BlockPos neighbor) {
        super.onNeighborChange(state, level, pos, neighbor);
        // Server only. Rechecks just the side facing the changed neighbor and ignores positions
        // that are not adjacent. A changed container (setChanged) arrives here too, so it is
        // reported to the pipes waiting on it.
        if (level instanceof Level actualLevel && !actualLevel.isClientSide) {
            PipeNetwork.notifyInventoryUpdate(actualLevel, neighbor);
            Direction dir = getDirectionToNeighbor(pos, neighbor);
            if (dir != null) recheckConnection(state, actualLevel, pos, dir);
        }
    }

    /**
     * Returns the side of pos that touches neighbor, or null when neighbor is null or not directly
     * adjacent, such as a diagonal position.
     */
    private Direction getDirectionToNeighbor(BlockPos pos, BlockPos neighbor) {
        if (neighbor == null) return null;
        for (Direction dir : Direction.values()) {
            if (pos.relative(dir).equals(neighbor)) return dir;
        }
        return null;
    }

    /**
     * Writes the side only when the newly computed kind differs, so repeated updates with no real
     * change cause no setBlock, invalidation or graph update. Example: removing an inventory to
     * the east changes EAST from INVENTORY_EXTRACT to NONE.
     */
    private void recheckConnection(BlockState state, Level level, BlockPos pos, Direction dir) {
        PipeConnection currentConn = state.getValue(PROPERTY_BY_DIRECTION.get(dir));
        PipeConnection evaluatedConn = getTrueConnection(state, level, pos, dir);

        if (currentConn != evaluatedConn) {
            BlockState newState = state.setValue(PROPERTY_BY_DIRECTION.get(dir), evaluatedConn);
            level.setBlock(pos, newState, 3);
            PipeNetwork.invalidateNetwork(level, pos);

            if (level instanceof ServerLevel serverLevel) {
                PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, newState);
            }
        }
    }

    @Nullable @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // Water, power and cover are set first, then each side through getTrueConnection. No block
        // entity exists yet and each side still reads NONE, so a new inventory side starts as
        // INVENTORY_EXTRACT. A locked neighbour pipe makes its side NONE here until setPlacedBy
        // runs.
        BlockState state = defaultBlockState()
                .setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER)
                .setValue(POWERED, level.hasNeighborSignal(pos))
                .setValue(HAS_COVER, false);

        for (Direction direction : Direction.values()) {
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), getTrueConnection(state, level, pos, direction));
        }
        return state;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A covered pipe outlines as a full cube.
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return Shapes.block();
        }

        // When a player is looking, the outline shrinks to what that player can act on. Any other
        // context gets the full connected-arm shape.
        VoxelShape fullShape = getActualShape(state);

        if (context instanceof EntityCollisionContext entityContext && entityContext.getEntity() instanceof Player player) {
            ItemStack heldItem = player.getMainHandItem();
            if (heldItem.isEmpty()) heldItem = player.getOffhandItem();

            // A held pipe of another type means a swap is intended, so the whole pipe is outlined.
            if (shouldHideFaces(state.getBlock(), heldItem)) return fullShape;

            boolean isSplitting = heldItem.getItem() instanceof PipeWrenchItem && WrenchMode.fromString(heldItem.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name())) == WrenchMode.SPLIT;

            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            // The ray has a fixed reach of 5 blocks; when the ray misses, as from farther away,
            // the full shape is returned.
            double reachDistance = 5.0;
            Vec3 end = start.add(look.scale(reachDistance));

            // clip tests the eye ray against the cached full shape at pos; null means the ray
            // misses the pipe.
            BlockHitResult hit = fullShape.clip(start, end, pos);

            if (hit != null) {
                Direction side = getTargetDirection(hit, pos);

                if (side != null) {
                    PipeConnection conn = state.getValue(PROPERTY_BY_DIRECTION.get(side));

                    // Example: looking at the east arm of an inventory face returns only
                    // EAST_SHAPE, so only that arm is outlined. With the wrench in SPLIT mode, any
                    // connected arm is singled out the same way.
                    if (conn.isInventory() || (isSplitting && conn.isConnected())) {
                        return getSideShape(side);
                    }
                }

                // Aiming at the core, or at a pipe arm outside SPLIT, gives the core plus its pipe
                // arms; in SPLIT only the core is outlined.
                return getBaseShape(state, isSplitting);
            }
        }
        return fullShape;
    }

    /**
     * Core plus the arms that connect to non-inventory neighbours. Inventory arms are left out,
     * and isSplitting leaves out every arm.
     */
    private VoxelShape getBaseShape(BlockState state, boolean isSplitting) {
        VoxelShape shape = CENTER_SHAPE;
        for (Direction dir : Direction.values()) {
            PipeConnection conn = state.getValue(PROPERTY_BY_DIRECTION.get(dir));
            if (conn.isConnected() && !conn.isInventory() && !isSplitting) {
                shape = Shapes.or(shape, getSideShape(dir));
            }
        }
        return shape;
    }

    /**
     * The switch covers all six Direction values, so no default branch is needed.
     */
    private VoxelShape getSideShape(Direction dir) {
        return switch (dir) {
            case NORTH -> NORTH_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            case UP -> UP_SHAPE;
            case DOWN -> DOWN_SHAPE;
        };
    }

    /**
     * Maps the hit point, in block-local coordinates, to the arm region it falls in, checking x,
     * then y, then z. A point within 0.25 to 0.75 on all three axes is the core and gives null.
     */
    private Direction getTargetDirection(BlockHitResult hit, BlockPos pos) {
        // The point is moved slightly inside the clicked face, so a hit on a face lying on a bound
        // is read from the box that owns that face.
        Direction face = hit.getDirection();
        Vec3 localHit = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ())
                .subtract(face.getStepX() * 1.0E-4, face.getStepY() * 1.0E-4, face.getStepZ() * 1.0E-4);

        // Example: a hit on the east end cap at local x 1.0 becomes 0.9999 and returns EAST, while
        // a hit on the core's east face at x 0.75 becomes 0.7499 and is treated as the core.
        if (localHit.x < 0.25) return Direction.WEST;
        if (localHit.x > 0.75) return Direction.EAST;
        if (localHit.y < 0.25) return Direction.DOWN;
        if (localHit.y > 0.75) return Direction.UP;
        if (localHit.z < 0.25) return Direction.NORTH;
        if (localHit.z > 0.75) return Direction.SOUTH;

        return null;
    }

    private VoxelShape getActualShape(BlockState state) { return SHAPE_CACHE[getShapeIndex(state)]; }

    /**
     * True only when holding a pipe block item of a different type. getShape then outlines the
     * whole pipe, and useItemOn skips the inventory branch so the swap can run.
     */
    private boolean shouldHideFaces(Block currentBlock, ItemStack stack) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof PipeBlock heldPipe) return heldPipe != currentBlock;
        return false;
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN, WATERLOGGED, POWERED, HAS_COVER); }
    /**
     * A waterlogged pipe reports a still water source, so it acts like water for fluid queries.
     */
    @Override public FluidState getFluidState(BlockState state) { return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state); }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Force solid collision if covered
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return Shapes.block();
        }

        // Mobs get the low post, and players and other entities collide with the connected-arm
        // shape.
        if (context instanceof EntityCollisionContext entityContext && entityContext.getEntity() instanceof Mob) {
            return MOB_COLLISION_SHAPE;
        }
        return getActualShape(state);
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A covered pipe breaks at the cover's speed, which matches onDestroyedByPlayer removing
        // only the cover.
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return pipe.getCoverBlock().getDestroyProgress(player, level, pos);
        }
        return super.getDestroyProgress(state, player, level, pos);
    }

    @Override
    public net.minecraft.world.level.block.SoundType getSoundType(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos, @org.jetbrains.annotations.Nullable net.minecraft.world.entity.Entity entity) {
        // A covered pipe plays the cover's sounds for stepping, placing and breaking.
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return pipe.getCoverBlock().getSoundType(level, pos, entity);
        }
        return super.getSoundType(state, level, pos, entity);
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
        // Explosion resistance is taken from the cover block, so a covered pipe withstands blasts
        // as the cover would.
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return pipe.getCoverBlock().getBlock().getExplosionResistance(pipe.getCoverBlock(), level, pos, explosion);
        }
        return super.getExplosionResistance(state, level, pos, explosion);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, net.minecraft.world.phys.HitResult target, net.minecraft.world.level.LevelReader level, BlockPos pos, Player player) {
        // Pick-block on a covered pipe gives the cover's item instead of the pipe.
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return new ItemStack(pipe.getCoverBlock().getBlock());
        }
        return super.getCloneItemStack(state, target, level, pos, player);
    }


    /**
     * A cover must have no block entity, no menu and a full-cube shape at this position, so
     * containers and partial blocks such as slabs are rejected.
     */
    private boolean isValidCover(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos) {
        if (state.hasBlockEntity()) return false;

        if (state.getMenuProvider(level, pos) != null) return false;

        return net.minecraft.world.level.block.Block.isShapeFullBlock(state.getShape(level, pos));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            var cover = pipe.getCoverBlock();

            // A cover that is not solid-rendered occludes nothing, so neighbouring faces stay
            // drawn; otherwise the cover's own occlusion shape is used.
            if (!cover.isSolidRender(level, pos)) return Shapes.empty();
            return cover.getOcclusionShape(level, pos);
        }
        // Without a cover, the bare pipe occludes by its connected-arm shape.
        return getActualShape(state);
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            // Light blocking, skylight passing and light emission below all come from the cover
            // when one is set.
            return pipe.getCoverBlock().getLightBlock(level, pos);
        }
        return super.getLightBlock(state, level, pos);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return pipe.getCoverBlock().propagatesSkylightDown(level, pos);
        }
        return super.propagatesSkylightDown(state, level, pos);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return pipe.getCoverBlock().getShadeBrightness(level, pos);
        }
        // A bare pipe always returns 1.0F, so no ambient shading darkens it.
        return 1.0F;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(HAS_COVER) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
            return pipe.getCoverBlock().getLightEmission(level, pos);
        }
        return super.getLightEmission(state, level, pos);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Placing a pipe beside a pipe whose facing side is locked clears that lock and sets both
        // facing sides to PIPE, overriding the NONE that getStateForPlacement computed.
        super.setPlacedBy(level, pos, state, placer, stack);

        if (!level.isClientSide) {
            boolean connectionsForced = false;
            BlockState newState = state;

            for (Direction dir : Direction.values()) {
                BlockPos neighborPos = pos.relative(dir);
                BlockState neighborState = level.getBlockState(neighborPos);

                if (neighborState.getBlock() instanceof PipeBlock) {
                    BlockEntity neighborBe = level.getBlockEntity(neighborPos);
                    if (neighborBe instanceof PipeBlockEntity neighborPipe) {
                        Direction opposite = dir.getOpposite();

                        if (neighborPipe.isSideLocked(opposite)) {
                            neighborPipe.setSideLocked(opposite, false);

                            // The neighbour's side is set to PIPE directly rather than recomputed,
                            // because its lock was just cleared.
                            BlockState newNeighborState = neighborState.setValue(PROPERTY_BY_DIRECTION.get(opposite), PipeConnection.PIPE);
                            level.setBlock(neighborPos, newNeighborState, 3);
                            PipeNetwork.invalidateNetwork(level, neighborPos);

                            if (level instanceof ServerLevel serverLevel) {
                                PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, neighborPos, newNeighborState);
                            }

                            newState = newState.setValue(PROPERTY_BY_DIRECTION.get(dir), PipeConnection.PIPE);
                            connectionsForced = true;
                        }
                    }
                }
            }

            // This pipe's own state is written once after the loop, and only when at least one
            // side was forced, to avoid an extra setBlock otherwise.
            if (connectionsForced) {
                level.setBlock(pos, newState, 3);
                PipeNetwork.invalidateNetwork(level, pos);
                if (level instanceof ServerLevel serverLevel) {
                    PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pos, newState);
                }
            }
        }
    }
}
