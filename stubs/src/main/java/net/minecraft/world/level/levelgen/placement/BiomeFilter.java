// Stand-in for Minecraft's BiomeFilter, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class BiomeFilter extends PlacementModifier {
    public static BiomeFilter biome() {
        return new BiomeFilter();
    }

    // The stand-in world has one biome, and the host runs only the features its biome modifiers gave that biome: every
    // position is in a biome that has the feature.
    @Override
    public Stream<BlockPos> getPositions(RandomSource random, BlockPos pos) {
        return Stream.of(pos);
    }

    @Override
    protected String type() {
        return "minecraft:biome";
    }
}
