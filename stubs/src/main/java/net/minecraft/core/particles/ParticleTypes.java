// Stand-in for Minecraft's ParticleTypes, written from the mod's own calls; not the real code.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType();
    public static final SimpleParticleType FLAME = new SimpleParticleType();
    public static final SimpleParticleType POOF = new SimpleParticleType();
}
