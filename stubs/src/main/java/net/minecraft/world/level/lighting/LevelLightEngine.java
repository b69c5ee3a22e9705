// Stand-in for Minecraft's LevelLightEngine, written from the mod's own calls; not the real code.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

// Light is not computed in the stand-in.
public class LevelLightEngine {
    public void checkBlock(BlockPos pos) {}
}
