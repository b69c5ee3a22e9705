// Stand-in for Minecraft's BootstrapContext, written from the mod's own calls; not the real code.
package net.minecraft.data.worldgen;

public interface BootstrapContext<T> {
}
