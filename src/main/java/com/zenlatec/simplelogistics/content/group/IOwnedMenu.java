/*
 * Menus expose their block position so group changes can recheck access.
 */
package com.zenlatec.simplelogistics.content.group;

import net.minecraft.core.BlockPos;

public interface IOwnedMenu {
    BlockPos getBlockPos();
}
