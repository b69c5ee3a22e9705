// Stand-in for Minecraft's AABB, written from the mod's own calls; not the real code.
package net.minecraft.world.phys;

public class AABB {
}
