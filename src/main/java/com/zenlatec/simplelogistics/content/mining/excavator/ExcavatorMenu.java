/*
 * Excavator menu on top of the shared drill menu. The server constructor gets the block entity's
 * position and live data, while the client constructor reads the position from the opening buffer
 * and makes a local four-slot data holder.
 */
package com.zenlatec.simplelogistics.content.mining.excavator;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillMenu;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

public class ExcavatorMenu extends AbstractDrillMenu {
    
    // Client constructor
    public ExcavatorMenu(int containerId, Inventory playerInv, FriendlyByteBuf extraData) {
        // The count of four must match the server-side data for slot values to line up.
        this(containerId, playerInv, extraData.readBlockPos(), new SimpleContainerData(4));
    }
    
    // Server constructor
    public ExcavatorMenu(int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        super(ModMenuTypes.EXCAVATOR_MENU.get(), containerId, playerInv, pos, data);
    }
}
