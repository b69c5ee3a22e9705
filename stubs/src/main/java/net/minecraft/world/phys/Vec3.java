// Stand-in for Minecraft's Vec3, written from the mod's own calls; not the real code.
package net.minecraft.world.phys;

public class Vec3 {
}
