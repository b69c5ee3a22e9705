// Stand-in for Minecraft's BiomeFilter, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

public class BiomeFilter extends PlacementModifier {
    public static BiomeFilter biome() {
        return new BiomeFilter();
    }

    @Override
    protected String type() {
        return "minecraft:biome";
    }
}
