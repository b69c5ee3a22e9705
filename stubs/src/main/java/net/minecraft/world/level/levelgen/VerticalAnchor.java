// Stand-in for Minecraft's VerticalAnchor, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

// An absolute height; as data: {"absolute": y}.
public record VerticalAnchor(int y) {
    public static final Codec<VerticalAnchor> CODEC = Codec.of(json -> absolute(json.getAsJsonObject().get("absolute").getAsInt()), anchor -> {
        JsonObject json = new JsonObject();
        json.addProperty("absolute", anchor.y());
        return json;
    });

    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor(y);
    }
}
