// Stand-in for Minecraft's DamageType, written from the mod's own calls; not the real code.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion) {
    // As data: {"message_id": ..., "scaling": ..., "exhaustion": ...}, the form the host's data packs read.
    public static final Codec<DamageType> DIRECT_CODEC = Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        return new DamageType(o.get("message_id").getAsString(), DamageScaling.valueOf(o.get("scaling").getAsString().toUpperCase()),
                o.get("exhaustion").getAsFloat());
    }, type -> {
        JsonObject json = new JsonObject();
        json.addProperty("message_id", type.msgId());
        json.addProperty("scaling", type.scaling().name().toLowerCase());
        json.addProperty("exhaustion", type.exhaustion());
        return json;
    });
}
