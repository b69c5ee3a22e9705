// Stand-in for Minecraft's InSquarePlacement, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class InSquarePlacement extends PlacementModifier {
    public static InSquarePlacement spread() {
        return new InSquarePlacement();
    }

    // Moves the position (a chunk's corner) to a random column of the 16 by 16 square from it.
    @Override
    public Stream<BlockPos> getPositions(RandomSource random, BlockPos pos) {
        return Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
    }

    @Override
    protected String type() {
        return "minecraft:in_square";
    }
}
