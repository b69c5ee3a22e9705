// Stand-in for Minecraft's VoxelShape, written from the mod's own calls; not the real code.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
}
