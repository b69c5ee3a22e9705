/*
 * Exposes read and write access to the container screen's private leftPos field through
 * Mixin-generated accessor methods on this interface.
 */
package com.zenlatec.simplelogistics.core.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * AbstractContainerScreen 内私有字段 leftPos 的 Mixin @Accessor 接口，开放其读写权限。
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {

    /**
     * Both accessors bind to the same field name.
     */
    @Accessor("leftPos")
    void setLeftPos(int leftPos);

    @Accessor("leftPos")
    int getLeftPos();
}
