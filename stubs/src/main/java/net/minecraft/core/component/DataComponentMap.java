// Stand-in for Minecraft's DataComponentMap, written from the mod's own uses (its ItemStack mixin hooks
// ItemStack.applyComponents(DataComponentMap)); not the real code.
package net.minecraft.core.component;

import java.util.Set;

public interface DataComponentMap {
    Set<DataComponentType<?>> keySet();

    <T> T get(DataComponentType<? extends T> type);
}
