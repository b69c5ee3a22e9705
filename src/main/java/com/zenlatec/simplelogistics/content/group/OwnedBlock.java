package com.zenlatec.simplelogistics.content.group;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Block whose block entity is an OwnedBlockEntity. The placing player becomes the owner, and only
 * players with access (see OwnedBlockEntity.canAccess) can open its menu.
 */
public abstract class OwnedBlock extends Block implements EntityBlock {
    public OwnedBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends OwnedBlock> codec();

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && placer instanceof Player player && level.getBlockEntity(pos) instanceof OwnedBlockEntity owned) {
            owned.setOwner(player.getUUID());
        }
    }

    /**
     * The menu opens with only the block position in its buffer; the client menus read it back
     * with readBlockPos. A player without access gets the owner's name on the action bar instead.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof OwnedBlockEntity owned)) return InteractionResult.PASS;
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (!owned.canAccess(player)) {
                serverPlayer.displayClientMessage(Component.translatable("message.simplelogistics.not_owner", owned.getOwnerName())
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            MenuProvider provider = getMenuProvider(state, level, pos, owned);
            if (provider != null) {
                serverPlayer.openMenu(provider, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Subclasses may supply their own menu; by default the block entity is the menu provider.
     */
    @Nullable
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos, OwnedBlockEntity be) {
        return be instanceof MenuProvider provider ? provider : null;
    }
}
