// Stand-in for Minecraft's FeatureConfiguration, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
