// Stand-in for Minecraft's ServerPlayerGameMode (a player's block and item actions on the server), written from
// what the mod's blocks, items and events expect; not the real code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // A right click on a block with the stack in that hand: NeoForge's event, the item's onItemUseFirst, the
    // block's own use (skipped when sneaking with items in hand, unless both hands let it through), then the
    // item's useOn.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, level, hand, pos, stack));
        if (event.isCanceled()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
        if (first != InteractionResult.PASS) return first;
        boolean holdsItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean skipBlock = player.isShiftKeyDown() && holdsItems
                && !(sneakBypassesUse(player.getMainHandItem(), level, pos) && sneakBypassesUse(player.getOffhandItem(), level, pos));
        if (event.getUseBlock() == TriState.TRUE || (event.getUseBlock() == TriState.DEFAULT && !skipBlock)) {
            ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result == ItemInteractionResult.SUCCESS) return InteractionResult.SUCCESS;
            if (result == ItemInteractionResult.CONSUME) return InteractionResult.CONSUME;
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult used = state.useWithoutItem(level, player, hit);
                if (used.consumesAction()) return used;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(context);
    }

    private boolean sneakBypassesUse(ItemStack stack, Level level, BlockPos pos) {
        return stack.isEmpty() || stack.getItem().doesSneakBypassUse(stack, level, pos, player);
    }

    // A right click with the stack in that hand, at no block: the item's use; its result goes into the hand.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        ItemStack after = result.getObject();
        if (after == stack && after.getCount() == count) return result.getResult();
        if (result.getResult() == InteractionResult.FAIL) return result.getResult();
        if (player.getAbilities().instabuild && after != ItemStack.EMPTY) after.setCount(count);
        player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
        return result.getResult();
    }

    // The player breaks the block: NeoForge's break event, then the block's removal by the player (its
    // playerWillDestroy and onRemove); outside creative, what it drops goes into the player's inventory, or onto
    // the ground where the inventory is full.
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        boolean canHarvest = !player.isCreative() && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
        boolean removed = state.getBlock().onDestroyedByPlayer(state, level, pos, player, canHarvest, level.getFluidState(pos));
        if (removed && canHarvest) {
            for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, player, tool)) {
                player.getInventory().add(drop);
                Block.popResource(level, pos, drop);
            }
        }
        return true;
    }
}
