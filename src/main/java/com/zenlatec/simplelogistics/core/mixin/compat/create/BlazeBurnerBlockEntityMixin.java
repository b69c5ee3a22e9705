package com.zenlatec.simplelogistics.core.mixin.compat.create;

import com.zenlatec.simplelogistics.content.compat.create.BlazeBurnerFuelSupport;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Create 烈焰人燃烧室燃料装载 Mixin。
 * <p>
 * {@code tryUpdateFuel(stack, forceOverflow, simulate)} 为 protected 可见性，
 * 通过 Mixin @Shadow 经由 {@link BlazeBurnerFuelSupport} 接口暴露给包外调用。
 * forceOverflow 始终以 false 传入。
 */
@Mixin(value = BlazeBurnerBlockEntity.class, remap = false)
public abstract class BlazeBurnerBlockEntityMixin implements BlazeBurnerFuelSupport {

    /**
     * The class uses remap = false because the target is a Create class, not a Minecraft one.
     */
    @Shadow
    protected abstract boolean tryUpdateFuel(ItemStack stack, boolean forceOverflow, boolean simulate);

    /**
     * The forceOverflow argument is ignored. The shadowed method always receives false, whatever
     * the caller passes.
     */
    @Override
    public boolean sl$tryUpdateFuel(ItemStack stack, boolean forceOverflow, boolean simulate) {
        return this.tryUpdateFuel(stack, false, simulate);
    }
}
