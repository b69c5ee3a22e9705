/*
 * Fuel hook that registerCapabilities looks for to wrap blaze burners.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import net.minecraft.world.item.ItemStack;

public interface BlazeBurnerFuelSupport {
    boolean sl$tryUpdateFuel(ItemStack targetItem, boolean isPushing, boolean isSimulating);
}
