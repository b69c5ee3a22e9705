// Stand-in for Minecraft's HolderLookup, written from the mod's own calls; not the real code.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
