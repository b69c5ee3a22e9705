// Stand-in for Minecraft's BlockPos, written from the mod's own calls; not the real code.
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
}
