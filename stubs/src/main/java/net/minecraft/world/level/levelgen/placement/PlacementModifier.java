// Stand-in for Minecraft's PlacementModifier, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;

// One step of a placed feature's placement; as data: {"type": <type>, ...its fields}.
public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        String type = o.get("type").getAsString();
        return switch (type) {
            case "minecraft:count" -> CountPlacement.of(o.get("count").getAsInt());
            case "minecraft:in_square" -> InSquarePlacement.spread();
            case "minecraft:height_range" -> {
                JsonObject height = o.getAsJsonObject("height");
                if (!height.get("type").getAsString().equals("minecraft:uniform")) throw new IllegalArgumentException("Unknown height provider " + height.get("type"));
                yield HeightRangePlacement.uniform(VerticalAnchor.CODEC.decode(height.get("min_inclusive")), VerticalAnchor.CODEC.decode(height.get("max_inclusive")));
            }
            case "minecraft:biome" -> BiomeFilter.biome();
            default -> throw new IllegalArgumentException("Unknown placement modifier type " + type);
        };
    }, modifier -> {
        JsonObject json = new JsonObject();
        json.addProperty("type", modifier.type());
        modifier.write(json);
        return json;
    });

    // The positions this step makes of one position that the steps before it gave.
    public abstract Stream<BlockPos> getPositions(RandomSource random, BlockPos pos);

    protected abstract String type();

    protected void write(JsonObject json) {
    }
}
