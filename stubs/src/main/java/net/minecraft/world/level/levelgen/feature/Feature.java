// Stand-in for Minecraft's Feature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature;

public abstract class Feature<FC extends net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration> {
}
