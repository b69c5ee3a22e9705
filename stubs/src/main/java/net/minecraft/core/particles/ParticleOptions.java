// Stand-in for Minecraft's ParticleOptions, written from the mod's own calls; not the real code.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
