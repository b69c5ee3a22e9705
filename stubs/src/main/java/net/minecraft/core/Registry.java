// Stand-in for Minecraft's Registry, written from the mod's own calls; not the real code.
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}
