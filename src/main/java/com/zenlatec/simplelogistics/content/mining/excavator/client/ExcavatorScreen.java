/*
 * Excavator GUI that reuses AbstractDrillScreen and supplies only its status texts, with the same
 * translation keys as the world preview's action-bar messages.
 */
package com.zenlatec.simplelogistics.content.mining.excavator.client;

import com.zenlatec.simplelogistics.content.mining.client.AbstractDrillScreen;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * 挖掘钻机 GUI 界面
 */
public class ExcavatorScreen extends AbstractDrillScreen<ExcavatorMenu> {

    /**
     * Passes everything to AbstractDrillScreen unchanged.
     */
    public ExcavatorScreen(ExcavatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    // 提供挖掘钻机专属的错误文本
    @Override
    protected Component getErrorText() {
        return Component.translatable("gui.simplelogistics.excavator.status.invalid_block");
    }

    /**
     * Text shown when the connected area holds fewer blocks than required.
     */
    @Override
    protected Component getNotEnoughBlocksText() {
        return Component.translatable("gui.simplelogistics.excavator.status.not_enough_blocks");
    }
}
