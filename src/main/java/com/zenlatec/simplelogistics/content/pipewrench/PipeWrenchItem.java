/*
 * Gives a wrench item three modes, stored as a mode-name string on the stack and defaulting to
 * SPLIT. SPLIT toggles the lock on the pipe side that faces a clicked inventory. DELETE removes
 * this mod's blocks in a box between two clicks. PLACE routes pipes between two clicked faces
 * using PipePathfinder. onItemUseFirst handles clicks on blocks and use handles clicks into the
 * air by ray-casting, and both pass the click to the same mode handlers. The first click's
 * position (and face for PLACE) is kept on the stack until a second click uses it or a shift-click
 * clears it, and world changes are made only on the server side.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class PipeWrenchItem extends Item {

    public PipeWrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.simplelogistics.pipe_wrench")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Runs before the clicked block's own interaction, so a non-PASS result here stops the block
     * from reacting; with no player there is nothing to act for, so the click is passed on.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();

        if (player == null) return InteractionResult.PASS;

        // A stack with no mode component behaves as SPLIT.
        String modeString = stack.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name());
        WrenchMode mode = WrenchMode.fromString(modeString);

        switch (mode) {
            case DELETE:
                return handleDeleteMode(stack, context.getLevel(), player, context.getClickedPos());

            case PLACE:
                return handlePlaceMode(stack, context.getLevel(), player, context.getClickedPos(), context.getClickedFace());

            case SPLIT:
                Level level = context.getLevel();
                BlockPos clickedPos = context.getClickedPos();
                Direction clickedFace = context.getClickedFace();
                BlockState clickedState = level.getBlockState(clickedPos);

                // If clicking directly on a pipe (not near an inventory), use normal pipe behavior
                if (clickedState.getBlock() instanceof PipeBlock) {
                    return InteractionResult.PASS;
                }

                // Check if clicking an inventory
                IItemHandler inventory = level.getCapability(Capabilities.ItemHandler.BLOCK, clickedPos, clickedFace);
                // A null handler means the clicked block exposes no items on that face; the switch
                // then breaks out and PASS is returned, as it is when no pipe sits in front of the
                // face.
                if (inventory != null) {
                    // Check if pipe exists adjacent to inventory
                    BlockPos pipePos = clickedPos.relative(clickedFace);
                    BlockState pipeState = level.getBlockState(pipePos);

                    if (pipeState.getBlock() instanceof PipeBlock) {
                        // Toggle the lock on the pipe side adjacent to inventory
                        if (!level.isClientSide) {
                            BlockEntity be = level.getBlockEntity(pipePos);
                            if (be instanceof PipeBlockEntity pipeBE) {
                                Direction pipeFace = clickedFace.getOpposite();
                                boolean currentlyLocked = pipeBE.isSideLocked(pipeFace);
                                boolean newLockedState = !currentlyLocked;

                                pipeBE.setSideLocked(pipeFace, newLockedState);

                                // The lock is stored before updateShape runs, so the state is
                                // recomputed after the change; flag 3 notifies neighbors and
                                // clients, and the network cache and graph node are then refreshed
                                // so routing stops using the old connection.
                                BlockState newPipeState = pipeState.updateShape(pipeFace, level.getBlockState(clickedPos), level, pipePos, clickedPos);
                                level.setBlock(pipePos, newPipeState, 3);
                                PipeNetwork.invalidateNetwork(level, pipePos);

                                if (level instanceof ServerLevel serverLevel) {
                                    PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pipePos, newPipeState);
                                }

                                level.playSound(null, pipePos, SoundEvents.COPPER_PLACE, SoundSource.BLOCKS, 1.0f, 1.2f);
                            }
                        }
                        // Returned on both sides even though only the server changed anything,
                        // giving SUCCESS on the client and CONSUME on the server.
                        return InteractionResult.sidedSuccess(level.isClientSide);
                    }
                }
                break;
        }

        return InteractionResult.PASS;
    }

    /**
     * Covers right-clicks that hit no block; the ray result's type is not checked, so its position
     * and face are passed to the handler as they are.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        String modeString = stack.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name());
        WrenchMode mode = WrenchMode.fromString(modeString);

        if (mode == WrenchMode.PLACE) {
            BlockHitResult hitResult = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
            BlockPos clickedPos = hitResult.getBlockPos();
            Direction face = hitResult.getDirection();
            InteractionResult result = handlePlaceMode(stack, level, player, clickedPos, face);
            // Only a consuming result becomes success; a FAIL from an oversized delete area falls
            // through to pass.
            if (result.consumesAction()) {
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
        } else if (mode == WrenchMode.DELETE) {
            // Handle clicks that don't hit a block directly in Delete mode
            BlockHitResult hitResult = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
            BlockPos clickedPos = hitResult.getBlockPos();
            InteractionResult result = handleDeleteMode(stack, level, player, clickedPos);

            if (result.consumesAction()) {
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
        }

        return InteractionResultHolder.pass(stack);
    }

    /**
     * Two-click selection: the first click stores a corner on the stack and the second click, on
     * the server, clears every eligible block in the box between the two corners. For example,
     * (0,0,0) and (2,1,3) have a Manhattan distance of 6 and cover 3×2×4 = 24 positions.
     */
    private InteractionResult handleDeleteMode(ItemStack stack, Level level, Player player, BlockPos clickedPos) {
        // Handle Shift+Click (Deselect)
        if (player.isShiftKeyDown()) {
            stack.remove(ModDataComponents.WRENCH_START_POS.get());
            if (level.isClientSide) {
                level.playSound(player, player.blockPosition(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.translatable("gui.simplelogistics.wrench.selection_cleared"), true);
            }
            return InteractionResult.SUCCESS;
        }

        // The stored corner persists on the stack until a shift-click, a completed delete or the
        // client-side reset below clears it.
        BlockPos startPos = stack.get(ModDataComponents.WRENCH_START_POS.get());

        if (startPos == null) {
            // First click: Set start point
            stack.set(ModDataComponents.WRENCH_START_POS.get(), clickedPos);
            if (level.isClientSide) {
                level.playSound(player, clickedPos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.empty(), true); // Clear progress text
            }
        } else {
            // Second click: Delete area (Server only)
            if (!level.isClientSide) {
                // Check Distance Config
                if (startPos.distManhattan(clickedPos) > ModConfig.WRENCH_MAX_DELETE_DISTANCE.get()) {
                    player.displayClientMessage(Component.translatable("gui.simplelogistics.wrench.area_too_large")
                            .withStyle(ChatFormatting.RED), true);
                    return InteractionResult.FAIL;
                }

                int count = 0;
                // The box includes both corners.
                for (BlockPos pos : BlockPos.betweenClosed(startPos, clickedPos)) {
                    BlockState state = level.getBlockState(pos);
                    // Air and the three listed ore blocks are left in place even though the ores
                    // are registered by this mod.
                    if (state.isAir() ||
                            state.is(ModBlocks.SURFACE_ORE.get()) ||
                            state.is(ModBlocks.SULFUR_ORE.get()) ||
                            state.is(ModBlocks.DEEPSLATE_SULFUR_ORE.get())) {
                        continue;
                    }

                    Block block = state.getBlock();
                    ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);

                    // Only blocks registered under this mod's namespace are removed; all others
                    // inside the box are left untouched.
                    if (blockId.getNamespace().equals("simplelogistics")) {
                        BlockEntity be = level.getBlockEntity(pos);
                        // Owned blocks the player cannot access are skipped and not counted.
                        if (be instanceof OwnedBlockEntity ownedBe && !ownedBe.canAccess(player)) {
                            continue;
                        }
                        if (!player.isCreative()) {
                            // The pipe's cover is handed back as an item of the cover's block
                            // before the pipe's own drops; add returns false when the stack did
                            // not fit entirely, and the remainder is dropped at the player.
                            if (be instanceof PipeBlockEntity pipeBE && pipeBE.getCoverBlock() != null) {
                                ItemStack coverStack = new ItemStack(pipeBE.getCoverBlock().getBlock());
                                if (!player.getInventory().add(coverStack)) {
                                    player.drop(coverStack, false);
                                }
                            }

                            // Drops are computed while the block and its block entity still exist,
                            // with the wrench as the tool; in creative no items are given and the
                            // block is still removed.
                            List<ItemStack> drops = Block.getDrops(state, (ServerLevel) level, pos, be, player, stack);
                            for (ItemStack drop : drops) {
                                if (!player.getInventory().add(drop)) {
                                    player.drop(drop, false);
                                }
                            }
                        }
                        level.removeBlock(pos, false);
                        count++;
                    }
                }

                if (count > 0) {
                    level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 0.5F);
                }

                player.displayClientMessage(Component.translatable("gui.simplelogistics.wrench.removed_blocks", count)
                        .withStyle(ChatFormatting.GREEN), true);

                // The selection is cleared after any completed delete, even when nothing was
                // removed.
                stack.remove(ModDataComponents.WRENCH_START_POS.get());
            } else {
                // Client side: just reset the selection
                stack.remove(ModDataComponents.WRENCH_START_POS.get());
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Two-click routing: the first click stores the position and face and the second click, on the
     * server, builds a pipe path from the block in front of the first face to the block in front
     * of the second. Clicking the EAST face of a chest at (0,64,0) and then the WEST face of one
     * at (5,64,0) searches from (1,64,0) to (4,64,0).
     */
    private InteractionResult handlePlaceMode(ItemStack stack, Level level, Player player, BlockPos clickedPos, Direction face) {
        if (player.isShiftKeyDown()) {
            stack.remove(ModDataComponents.WRENCH_START_POS.get());
            stack.remove(ModDataComponents.WRENCH_START_FACE.get());
            if (level.isClientSide) {
                level.playSound(player, clickedPos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.translatable("gui.simplelogistics.wrench.selection_cleared"), true);
            }
            return InteractionResult.SUCCESS;
        }

        BlockPos startInventoryPos = stack.get(ModDataComponents.WRENCH_START_POS.get());
        Direction startFace = stack.get(ModDataComponents.WRENCH_START_FACE.get());

        // Both components must be present; if either is missing the click starts a new selection
        // instead of finishing one.
        if (startInventoryPos == null || startFace == null) {
            stack.set(ModDataComponents.WRENCH_START_POS.get(), clickedPos);
            stack.set(ModDataComponents.WRENCH_START_FACE.get(), face);
            if (level.isClientSide) {
                level.playSound(player, clickedPos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.empty(), true);
            }
        } else {
            if (!level.isClientSide) {
                BlockPos startPipePos = startInventoryPos.relative(startFace);
                BlockPos endPipePos = clickedPos.relative(face);

                List<BlockPos> path = PipePathfinder.findPath(level, startPipePos, endPipePos, ModConfig.WRENCH_MAX_PLACE_DISTANCE.get());

                if (path != null && !path.isEmpty()) {
                    // Only path positions that are not already pipes use up an item, so a path of
                    // 6 that crosses 2 existing pipes needs 4.
                    int neededPipes = 0;
                    for (BlockPos pos : path) {
                        if (!(level.getBlockState(pos).getBlock() instanceof PipeBlock)) {
                            neededPipes++;
                        }
                    }

                    int availablePipes = countPipes(player);
                    if (availablePipes >= neededPipes) {
                        placePipeRoute(level, player, path, startInventoryPos, startFace, clickedPos, face);
                        stack.remove(ModDataComponents.WRENCH_START_POS.get());
                        stack.remove(ModDataComponents.WRENCH_START_FACE.get());
                    } else {
                        // With too few pipes the selection is kept, so the same second click can
                        // be repeated after collecting more.
                        if (player instanceof ServerPlayer serverPlayer) {
                            serverPlayer.playNotifySound(SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 1.0F, 0.5F);
                        }
                    }
                } else {
                    // No valid path found - reset selection
                    stack.remove(ModDataComponents.WRENCH_START_POS.get());
                    stack.remove(ModDataComponents.WRENCH_START_FACE.get());
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Works in two passes: first every non-pipe position on the path gets a default pipe, then
     * each path block's six sides are set to connect along the path and to the endpoints. Placing
     * everything first means the second pass sees every new pipe when it checks neighbors.
     */
    private void placePipeRoute(Level level, Player player, List<BlockPos> path, BlockPos startInv, Direction startFace, BlockPos endInv, Direction endFace) {
        // Track which blocks were already pipes before we place new ones
        List<Boolean> wasAlreadyPipe = new ArrayList<>();
        for (BlockPos pos : path) {
            BlockState existingState = level.getBlockState(pos);
            if (existingState.getBlock() instanceof PipeBlock) {
                wasAlreadyPipe.add(true);
            } else {
                wasAlreadyPipe.add(false);
                // One item is taken per new position, and the block is whichever pipe stack comes
                // first in the inventory, so a long route can switch pipe types when a stack runs
                // out.
                Block pipeBlock = getAndConsumeNextPipe(player);
                // Flag 2 sends the change to clients without the neighbor updates of flag 3; the
                // final states are written with flag 3 in the second pass.
                level.setBlock(pos, pipeBlock.defaultBlockState(), 2);
            }
        }

        // Update each pipe block to connect to path neighbors and inventories
        for (int i = 0; i < path.size(); i++) {
            BlockPos currentPos = path.get(i);
            boolean existed = wasAlreadyPipe.get(i);
            BlockState state = level.getBlockState(currentPos);
            BlockEntity be = level.getBlockEntity(currentPos);
            // Without a block entity only the block state's sides are changed; locks and insert
            // faces are skipped.
            PipeBlockEntity pipeBE = (be instanceof PipeBlockEntity) ? (PipeBlockEntity) be : null;

            for (Direction dir : Direction.values()) {
                BlockPos neighbor = currentPos.relative(dir);
                PipeConnection connection = PipeConnection.NONE;
                boolean isPathDir = false;

                // Check for inventory connections
                if (neighbor.equals(startInv) && dir == startFace.getOpposite()) {
                    isPathDir = true;
                    // Check if there's actually an inventory capability
                    if (level.getCapability(Capabilities.ItemHandler.BLOCK, startInv, startFace) != null) {
                        connection = PipeConnection.INVENTORY_EXTRACT;
                        if (pipeBE != null) {
                            pipeBE.setInsertFace(dir, false);
                        }
                    } else if (level.getBlockState(startInv).getBlock() instanceof PipeBlock) {
                        // Neighbor is a pipe - open the other pipe's side
                        connection = PipeConnection.PIPE;
                        // Unlock the other pipe's side
                        BlockEntity startBE = level.getBlockEntity(startInv);
                        if (startBE instanceof PipeBlockEntity pbe) {
                            pbe.setSideLocked(startFace, false);
                            BlockState startState = level.getBlockState(startInv);
                            BlockState newStartState = startState.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(startFace), PipeConnection.PIPE);
                            level.setBlock(startInv, newStartState, 3);
                        }
                    }
                } else if (neighbor.equals(endInv) && dir == endFace.getOpposite()) {
                    isPathDir = true;
                    // Check if there's actually an inventory capability
                    if (level.getCapability(Capabilities.ItemHandler.BLOCK, endInv, endFace) != null) {
                        connection = PipeConnection.INVENTORY_INSERT;
                        if (pipeBE != null) {
                            pipeBE.setInsertFace(dir, true);
                        }
                    } else if (level.getBlockState(endInv).getBlock() instanceof PipeBlock) {
                        // Neighbor is a pipe - open the other pipe's side
                        connection = PipeConnection.PIPE;
                        // Unlock the other pipe's side
                        BlockEntity endBE = level.getBlockEntity(endInv);
                        if (endBE instanceof PipeBlockEntity pbe) {
                            pbe.setSideLocked(endFace, false);
                            BlockState endState = level.getBlockState(endInv);
                            BlockState newEndState = endState.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(endFace), PipeConnection.PIPE);
                            level.setBlock(endInv, newEndState, 3);
                        }
                    }
                } else {
                    // Check for path connections
                    boolean isNext = (i < path.size() - 1) && neighbor.equals(path.get(i + 1));
                    boolean isPrev = (i > 0) && neighbor.equals(path.get(i - 1));

                    if (isNext || isPrev) {
                        isPathDir = true;
                        connection = PipeConnection.PIPE;
                    }
                }

                if (isPathDir) {
                    state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), connection);
                    // Open the side if it's a real connection
                    if (pipeBE != null && connection != PipeConnection.NONE) {
                        pipeBE.setSideLocked(dir, false);
                    }
                } else {
                    // Not a path connection: on newly placed pipes, lock sides that would otherwise auto-connect
                    if (!existed && pipeBE != null) {
                        // Lock the side when the neighbor WOULD be a connection
                        BlockState neighborState = level.getBlockState(neighbor);
                        boolean wouldConnect = neighborState.getBlock() instanceof PipeBlock
                                || level.getCapability(Capabilities.ItemHandler.BLOCK, neighbor, dir.getOpposite()) != null;

                        pipeBE.setSideLocked(dir, wouldConnect);

                        // Update neighbor pipe to mirror the lock state and lock its side too
                        if (wouldConnect && neighborState.getBlock() instanceof PipeBlock) {
                            BlockEntity neighborBE = level.getBlockEntity(neighbor);
                            if (neighborBE instanceof PipeBlockEntity nPipeBE) {
                                nPipeBE.setSideLocked(dir.getOpposite(), true);
                                BlockState newNeighborState = neighborState.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir.getOpposite()), PipeConnection.NONE);
                                level.setBlock(neighbor, newNeighborState, 3);
                            }
                        }
                    }
                }
            }

            // Each path block's final state, with all six sides decided, is written with neighbor
            // and client updates.
            level.setBlock(currentPos, state, 3);
        }

        level.playSound(null, endInv, SoundEvents.METAL_PLACE, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Creative players report Integer.MAX_VALUE so the supply check in PLACE mode always passes;
     * otherwise the main inventory list is summed, so stacks of 64 and 10 give 74, and any pipe
     * held outside that list, such as in the offhand, is not counted.
     */
    public static int countPipes(Player player) {
        if (player.isCreative()) return Integer.MAX_VALUE;

        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem bi && bi.getBlock() instanceof PipeBlock) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Scans the same inventory list as countPipes and takes one from the first pipe stack;
     * creative players keep the item.
     */
    private Block getAndConsumeNextPipe(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem bi && bi.getBlock() instanceof PipeBlock) {
                Block block = bi.getBlock();
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                return block;
            }
        }
        // Reached when no pipe item is found, for example for a creative player with no pipes,
        // since countPipes let the route through.
        return ModBlocks.OAK_PIPE.get();
    }

    /**
     * Returning true lets sneak-clicks still reach the clicked block's own interaction;
     * onItemUseFirst runs before it, so the shift-click clear in DELETE and PLACE modes happens
     * first and stops it there.
     */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }
}
