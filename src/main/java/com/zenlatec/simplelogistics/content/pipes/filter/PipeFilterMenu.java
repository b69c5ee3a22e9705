package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Menu for the filter of one inventory side of a pipe. It has no slots: the screens draw the
 * filter from the pipe block entity and send every edit as UpdatePipeFilterPayload.
 */
public class PipeFilterMenu extends AbstractContainerMenu {
    public final BlockPos pos;
    public final Direction dir;

    // Client constructor: reads the position, then the side, in the order PipeBlock writes them.
    public PipeFilterMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInv, extraData.readBlockPos(), extraData.readEnum(Direction.class));
    }

    // Server constructor
    public PipeFilterMenu(int containerId, Inventory playerInv, BlockPos pos, Direction dir) {
        super(ModMenuTypes.PIPE_FILTER_MENU.get(), containerId);
        this.pos = pos;
        this.dir = dir;
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * The menu stays open while the block is still a pipe whose side is an inventory connection,
     * and the player is within the same reach the filter payload checks.
     */
    @Override
    public boolean stillValid(@NotNull Player player) {
        BlockState state = player.level().getBlockState(pos);
        if (!(state.getBlock() instanceof PipeBlock)) return false;
        return state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir)).isInventory()
                && player.canInteractWithBlock(pos, 4.0);
    }
}
