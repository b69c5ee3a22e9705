// Stand-in for Minecraft's Particle, written from the mod's own calls; not the real code.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

// Particles are drawn by nothing here, so they keep no motion.
public abstract class Particle {
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
    }

    public Particle setPower(float power) {
        return this;
    }

    public Particle scale(float scale) {
        return this;
    }
}
