// Stand-in for Minecraft's FeatureFlags, written from the mod's own calls; not the real code.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry();
}
