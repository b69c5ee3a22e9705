// Stand-in for Minecraft's PlacedFeature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
