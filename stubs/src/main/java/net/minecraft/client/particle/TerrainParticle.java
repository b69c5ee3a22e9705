// Stand-in for Minecraft's TerrainParticle, written from the mod's own calls; not the real code.
package net.minecraft.client.particle;

public class TerrainParticle {
}
