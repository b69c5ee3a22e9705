// Stand-in for Minecraft's FeatureFlagRegistry, written from the mod's own calls; not the real code.
package net.minecraft.world.flag;

// The stand-in host has no experimental features: the set of all flags is the one set there is.
public class FeatureFlagRegistry {
    private final FeatureFlagSet allFlags = new FeatureFlagSet();

    public FeatureFlagSet allFlags() {
        return allFlags;
    }
}
