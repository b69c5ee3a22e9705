// Stand-in for Minecraft's HeightRangePlacement, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import com.google.gson.JsonObject;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;

// A height picked evenly between two anchors.
public class HeightRangePlacement extends PlacementModifier {
    private final VerticalAnchor min;
    private final VerticalAnchor max;

    private HeightRangePlacement(VerticalAnchor min, VerticalAnchor max) {
        this.min = min;
        this.max = max;
    }

    public static HeightRangePlacement uniform(VerticalAnchor min, VerticalAnchor max) {
        return new HeightRangePlacement(min, max);
    }

    @Override
    public Stream<BlockPos> getPositions(RandomSource random, BlockPos pos) {
        // Minecraft resolves the anchors against the world's height and, when max is below min,
        // warns and gives min; this stub reads the anchors' y values as they are and has no such
        // check.
        return Stream.of(new BlockPos(pos.getX(), min.y() + random.nextInt(max.y() - min.y() + 1), pos.getZ()));
    }

    @Override
    protected String type() {
        return "minecraft:height_range";
    }

    @Override
    protected void write(JsonObject json) {
        JsonObject height = new JsonObject();
        height.addProperty("type", "minecraft:uniform");
        height.add("min_inclusive", VerticalAnchor.CODEC.encode(min));
        height.add("max_inclusive", VerticalAnchor.CODEC.encode(max));
        json.add("height", height);
    }
}
