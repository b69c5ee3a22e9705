// Stand-in for Minecraft's Holder, written from the mod's own calls; not the real code.
package net.minecraft.core;

public interface Holder<T> {
}
