// Stand-in for Minecraft's DataComponentType, written from the mod's own calls; not the real code.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
