/*
 * Opens the drill's screen under the DRILL_MENU type through two constructors that both delegate
 * to AbstractDrillMenu. The server side passes the block entity's data; the client side reads the
 * position from the buffer and uses its own data.
 */
package com.zenlatec.simplelogistics.content.mining.drill;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillMenu;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

public class DrillMenu extends AbstractDrillMenu {

    // Construtor Cliente
    public DrillMenu(int containerId, Inventory playerInv, FriendlyByteBuf extraData) {
        // The buffer must start with the block position; a fresh four-slot SimpleContainerData
        // replaces the entity's data.
        this(containerId, playerInv, extraData.readBlockPos(), new SimpleContainerData(4));
    }

    // Construtor Servidor (Onde enviamos a referência exata 'this.dataAccess' da BlockEntity)
    public DrillMenu(int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        super(ModMenuTypes.DRILL_MENU.get(), containerId, playerInv, pos, data);
    }
}
