/*
 * Callback told of inventory content changes at a position, with removal check.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import net.minecraft.core.BlockPos;

public interface InventoryUpdateListener {
    void onInventoryUpdate(BlockPos pos);

    boolean isListenerRemoved();
}
