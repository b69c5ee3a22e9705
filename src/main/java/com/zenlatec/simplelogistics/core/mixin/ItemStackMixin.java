package com.zenlatec.simplelogistics.core.mixin;

import com.zenlatec.simplelogistics.core.util.IFastHashableItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ItemStack Mixin: Caches a fast hash built from item ID, component patch and count,
 * invalidated whenever the stack's count or components change.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin implements IFastHashableItem {

    /**
     * The cached value is meaningful only while hashValid is true. It starts invalid so the first
     * read computes it.
     */
    @Unique private long simplelogistics$cachedHash = 0L;
    @Unique private boolean simplelogistics$hashValid = false;

    @Override
    public long simplelogistics$getFastHash() {
        // Computed lazily on the first read after any hook below clears the flag. Example: item id
        // 5, no patch, count 3 gives slotData 0x5_0000_0003, folded to 0x5_0000_0006.
        if (!simplelogistics$hashValid) {
            ItemStack self = (ItemStack) (Object) this;
            // Empty stack hash is 0
            if (self.isEmpty()) {
                // Every empty stack hashes to 0 whatever its item or count.
                simplelogistics$cachedHash = 0L;
            } else {
                // Get item ID
                long itemHash = BuiltInRegistries.ITEM.getId(self.getItem());
                // Get quantity
                long count = self.getCount();
                // Get component patch hash (0 when there is no patch)
                long compHash = self.getComponentsPatch().isEmpty() ? 0 : self.getComponentsPatch().hashCode();
                
                // Combine fields using bitwise shifts
                long slotData = (itemHash << 32) ^ (compHash << 16) ^ count;
                // Fold the high half into the low half
                simplelogistics$cachedHash = slotData ^ (slotData >>> 32);
            }
            simplelogistics$hashValid = true;
        }
        return simplelogistics$cachedHash;
    }

    /**
     * Marks the value valid without checking it. The caller must pass the hash of the current
     * contents, or it stays stale until the next invalidation.
     */
    @Override
    public void simplelogistics$setFastHash(long hash) {
        this.simplelogistics$cachedHash = hash;
        this.simplelogistics$hashValid = true;
    }

    // Listen for methods that change count or components to invalidate the cache
    @Inject(method = "setCount", at = @At("RETURN"))
    private void sl_onSetCount(int pCount, CallbackInfo ci) { simplelogistics$hashValid = false; }
    /**
     * These RETURN hooks clear the flag after the change is applied. A count or component change
     * that bypasses these methods leaves the cached hash stale.
     */
    @Inject(method = "applyComponents(Lnet/minecraft/core/component/DataComponentPatch;)V", at = @At("RETURN"))
    private void sl_onApplyComponentsPatch(CallbackInfo ci) { simplelogistics$hashValid = false; }
    @Inject(method = "applyComponents(Lnet/minecraft/core/component/DataComponentMap;)V", at = @At("RETURN"))
    private void sl_onApplyComponentsMap(CallbackInfo ci) { simplelogistics$hashValid = false; }
    @Inject(method = "set", at = @At("RETURN"))
    private void sl_onSet(CallbackInfoReturnable<?> cir) { simplelogistics$hashValid = false; }
    @Inject(method = "remove", at = @At("RETURN"))
    private void sl_onRemove(CallbackInfoReturnable<?> cir) { simplelogistics$hashValid = false; }

    // Immediately assign the valid hash when the ItemStack is copied to save CPU cycles
    @Inject(method = "copy", at = @At("RETURN"))
    private void sl_onCopy(CallbackInfoReturnable<ItemStack> cir) {
        ItemStack copy = cir.getReturnValue();
        // The copy inherits the hash only when this one is valid. An empty copy keeps its own
        // state and hashes to 0 on demand.
        if (this.simplelogistics$hashValid && copy != null && !copy.isEmpty()) {
            ((IFastHashableItem) (Object) copy).simplelogistics$setFastHash(this.simplelogistics$cachedHash);
        }
    }
}
