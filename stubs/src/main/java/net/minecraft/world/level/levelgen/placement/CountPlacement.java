// Stand-in for Minecraft's CountPlacement, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.Collections;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

import com.google.gson.JsonObject;

public class CountPlacement extends PlacementModifier {
    private final int count;

    private CountPlacement(int count) {
        this.count = count;
    }

    public static CountPlacement of(int count) {
        return new CountPlacement(count);
    }

    // The position, count times.
    @Override
    public Stream<BlockPos> getPositions(RandomSource random, BlockPos pos) {
        return Collections.nCopies(count, pos).stream();
    }

    @Override
    protected String type() {
        return "minecraft:count";
    }

    @Override
    protected void write(JsonObject json) {
        json.addProperty("count", count);
    }
}
