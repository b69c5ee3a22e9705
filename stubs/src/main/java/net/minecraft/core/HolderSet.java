// Stand-in for Minecraft's HolderSet, written from the mod's own calls; not the real code.
package net.minecraft.core;

public interface HolderSet<T> {
}
