// Stand-in for Minecraft's FeatureFlagSet, written from the mod's own calls; not the real code.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
