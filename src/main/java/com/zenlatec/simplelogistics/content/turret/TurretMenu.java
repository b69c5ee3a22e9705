/*
 * Opens a turret's screen with one ammo slot, the player's 27 main slots and 9 hotbar slots, and
 * mirrors five synced integers from the turret. Both constructors end in the server one, which
 * looks up the TurretBlockEntity at the given position in the player's level. The getters read
 * fixed indices of the synced data, and button id 0 flips the turret's attack-players setting on
 * the server. Shift-clicks route magazines to the turret slot and other items between main
 * inventory and hotbar.
 */
package com.zenlatec.simplelogistics.content.turret;

import com.zenlatec.simplelogistics.content.group.IOwnedMenu;
import com.zenlatec.simplelogistics.core.datagen.ModItemTagProvider;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class TurretMenu extends AbstractContainerMenu implements IOwnedMenu {

    /**
     * Stays null if no TurretBlockEntity is at the position; then no turret slot is added and
     * stillValid returns false.
     */
    private final TurretBlockEntity blockEntity;
    /**
     * Indices read here: 0 ammo, 1 working flag, 2 kill count, 4 attack-players flag.
     */
    private final ContainerData data;

    // Client Constructor
    public TurretMenu(int containerId, Inventory playerInv, FriendlyByteBuf extraData) {
        // The client gets only the position from the buffer and an empty five-value store, which
        // addDataSlots fills from the server's values.
        this(containerId, playerInv, extraData.readBlockPos(), new SimpleContainerData(5));
    }

    // Server Constructor
    public TurretMenu(int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        super(ModMenuTypes.TURRET_MENU.get(), containerId);
        this.blockEntity = (TurretBlockEntity) playerInv.player.level().getBlockEntity(pos);
        this.data = data;

        // Slot 0: Input
        if (blockEntity != null) {
            // Usamos el handler del BlockEntity
            this.addSlot(new SlotItemHandler(blockEntity.inventory, 0, 116, 40));
        }

        // Player Inventory
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Maps to player inventory indices 9 to 35 and menu slots 1 to 27; for example
                // i=1, l=2 is inventory index 20 at x 44, y 109.
                this.addSlot(new Slot(playerInv, l + i * 9 + 9, 8 + l * 18, 91 + i * 18));
            }
        }

        // Player Hotbar
        for (int i = 0; i < 9; ++i) {
            // Hotbar inventory indices 0 to 8 become menu slots 28 to 36, one row below the main
            // grid.
            this.addSlot(new Slot(playerInv, i, 8 + i * 18, 149));
        }

        // Fails at once if the data holder has fewer than five values, so the fixed index reads
        // below stay in range.
        this.checkContainerDataCount(data, 5);
        this.addDataSlots(data);
    }

    public int getAmmo() {
        return data.get(0);
    }

    public boolean isWorking() {
        return data.get(1) == 1;
    }

    public TurretBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack copyOfSourceStack = sourceStack.copy();

        // Si el índice es 0 (Slot de la Torreta), movemos al Inventario del Jugador
        if (index == 0) {
            // The end index of moveItemStackTo is exclusive, so 1..37 covers the whole player
            // inventory; true fills from the end, hotbar first.
            if (!this.moveItemStackTo(sourceStack, 1, 37, true)) {
                return ItemStack.EMPTY;
            }
        }
        // Si el item es una Magazine, movemos al Slot 0 de la Torreta
        else if (sourceStack.is(ModItemTagProvider.MAGAZINES)) {
            if (!this.moveItemStackTo(sourceStack, 0, 1, false)) {
                // If the turret slot can't take the magazine, it falls back to a plain swap, e.g.
                // a magazine at index 30 with the turret slot full goes to 1..27.
                if (index < 28) {
                    if (!this.moveItemStackTo(sourceStack, 28, 37, false)) {
                        return ItemStack.EMPTY;
                    }
                } else {
                    if (!this.moveItemStackTo(sourceStack, 1, 28, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            }
        }
        // Si no es una magazine y está en el inventario principal (1-27), movemos a la hotbar (28-36)
        else if (index < 28) {
            if (!this.moveItemStackTo(sourceStack, 28, 37, false)) {
                return ItemStack.EMPTY;
            }
        }
        // Si está en la hotbar y no es magazine, movemos al inventario principal
        else if (!this.moveItemStackTo(sourceStack, 1, 28, false)) {
            return ItemStack.EMPTY;
        }

        // Clears the slot once the whole stack has moved; otherwise marks the partly moved slot
        // changed.
        if (sourceStack.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        sourceSlot.onTake(player, sourceStack);
        // Returns the stack as it was before the move, while an empty result tells the caller
        // nothing moved.
        return copyOfSourceStack;
    }

    public int getKillCount() {
        return data.get(2);
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        return blockEntity != null && Container.stillValidBlockEntity(blockEntity, player);
    }

    @Override
    public BlockPos getBlockPos() {
        return getBlockEntity().getBlockPos();
    }
    public boolean doesAttackPlayers() {
        return data.get(4) == 1;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button 0 is the only id handled here; if the turret is missing or the id differs, the
        // parent decides.
        if (id == 0) {
            if (blockEntity != null) {
                // Toggle function on Server
                blockEntity.setAttackPlayers(!blockEntity.doesAttackPlayers());
                return true;
            }
        }
        return super.clickMenuButton(player, id);
    }
}
