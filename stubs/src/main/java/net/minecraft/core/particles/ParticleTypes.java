// Stand-in for Minecraft's ParticleTypes, written from the mod's own calls; not the real code.
package net.minecraft.core.particles;

public class ParticleTypes {
}
