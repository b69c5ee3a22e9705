// Stand-in for Minecraft's ParticleEngine, written from the mod's own calls; not the real code.
package net.minecraft.client.particle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Draws no particles.
public class ParticleEngine {
    public void add(Particle particle) {
    }

    public void destroy(BlockPos pos, BlockState state) {
    }
}
