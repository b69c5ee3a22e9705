/*
 * Supplies the drill's own status texts to the shared drill screen: the depleted message for the
 * error state and the not-enough-blocks message. Everything else comes from AbstractDrillScreen.
 */
package com.zenlatec.simplelogistics.content.mining.drill.client;

import com.zenlatec.simplelogistics.content.mining.client.AbstractDrillScreen;
import com.zenlatec.simplelogistics.content.mining.drill.DrillMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class DrillScreen extends AbstractDrillScreen<DrillMenu> {

    public DrillScreen(DrillMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected Component getErrorText() {
        return Component.translatable("gui.simplelogistics.drill.status.depleted");
    }

    @Override
    protected Component getNotEnoughBlocksText() {
        return Component.translatable("gui.simplelogistics.drill.status.not_enough_blocks");
    }
}
