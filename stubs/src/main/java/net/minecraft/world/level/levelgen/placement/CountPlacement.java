// Stand-in for Minecraft's CountPlacement, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;

public class CountPlacement extends PlacementModifier {
    private final int count;

    private CountPlacement(int count) {
        this.count = count;
    }

    public static CountPlacement of(int count) {
        return new CountPlacement(count);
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
