// Stand-in for Minecraft's GenerationStep, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Decoration {
        UNDERGROUND_ORES, TOP_LAYER_MODIFICATION
    }
}
