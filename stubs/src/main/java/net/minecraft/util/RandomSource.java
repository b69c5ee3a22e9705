// Stand-in for Minecraft's RandomSource, written from the mod's own calls; not the real code.
package net.minecraft.util;

public interface RandomSource {
}
