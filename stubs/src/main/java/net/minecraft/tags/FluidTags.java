// Stand-in for Minecraft's FluidTags, written from the mod's own calls; not the real code.
package net.minecraft.tags;

public class FluidTags {
}
