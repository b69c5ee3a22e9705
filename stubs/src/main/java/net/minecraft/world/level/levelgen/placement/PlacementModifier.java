// Stand-in for Minecraft's PlacementModifier, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

// One step of a placed feature's placement; as data: {"type": <type>, ...its fields}.
public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Codec.of(json -> {
        throw new UnsupportedOperationException("the stand-in does not read placement modifiers");
    }, modifier -> {
        JsonObject json = new JsonObject();
        json.addProperty("type", modifier.type());
        modifier.write(json);
        return json;
    });

    protected abstract String type();

    protected void write(JsonObject json) {
    }
}
