// Stand-in for Minecraft's SimpleParticleType, written from the mod's own calls; not the real code.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
