// Stand-in for Minecraft's NoneFeatureConfiguration, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature.configurations;

public class NoneFeatureConfiguration implements net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration {
}
