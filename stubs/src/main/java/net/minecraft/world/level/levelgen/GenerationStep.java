// Stand-in for Minecraft's GenerationStep, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
}
