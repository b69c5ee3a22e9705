// Stand-in for Minecraft's ParticleEngine, written from the mod's own calls; not the real code.
package net.minecraft.client.particle;

public class ParticleEngine {
}
