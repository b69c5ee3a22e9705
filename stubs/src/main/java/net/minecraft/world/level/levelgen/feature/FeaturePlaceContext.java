// Stand-in for Minecraft's FeaturePlaceContext, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<FC extends net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration> {
}
