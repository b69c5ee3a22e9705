// Stand-in for Minecraft's OreConfiguration, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class OreConfiguration implements FeatureConfiguration {
    // As data: {"targets": [{"target": <rule test>, "state": {"Name": <block id>}}...], "size": n, "discard_chance_on_air_exposure": f}.
    public static final Codec<OreConfiguration> CODEC = Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        List<TargetBlockState> targets = new ArrayList<>();
        for (JsonElement t : o.getAsJsonArray("targets")) {
            JsonObject target = t.getAsJsonObject();
            // Only the block id is read or, below, written; listed properties are ignored and the
            // default state is used, where Minecraft's state codec keeps them.
            Block block = BuiltInRegistries.BLOCK.byNameCodec().decode(target.getAsJsonObject("state").get("Name"));
            targets.add(target(RuleTest.CODEC.decode(target.get("target")), block.defaultBlockState()));
        }
        JsonElement discard = o.get("discard_chance_on_air_exposure");
        // No range check here; Minecraft's codec accepts only sizes 0 to 64 and chances 0 to 1.
        return new OreConfiguration(targets, o.get("size").getAsInt(), discard == null ? 0.0F : discard.getAsFloat());
    }, config -> {
        JsonObject json = new JsonObject();
        JsonArray targets = new JsonArray();
        for (TargetBlockState t : config.targetStates) {
            JsonObject target = new JsonObject();
            target.add("target", RuleTest.CODEC.encode(t.target));
            JsonObject state = new JsonObject();
            state.addProperty("Name", BuiltInRegistries.BLOCK.getKey(t.state.getBlock()).toString());
            target.add("state", state);
            targets.add(target);
        }
        json.add("targets", targets);
        json.addProperty("size", config.size);
        json.addProperty("discard_chance_on_air_exposure", config.discardChanceOnAirExposure);
        return json;
    });
    public final List<TargetBlockState> targetStates;
    public final int size;
    public final float discardChanceOnAirExposure;

    public OreConfiguration(List<TargetBlockState> targetStates, int size) {
        this(targetStates, size, 0.0F);
    }

    public OreConfiguration(List<TargetBlockState> targetStates, int size, float discardChanceOnAirExposure) {
        this.targetStates = targetStates;
        this.size = size;
        this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }

    public static TargetBlockState target(RuleTest target, BlockState state) {
        return new TargetBlockState(target, state);
    }

    public static class TargetBlockState {
        public final RuleTest target;
        public final BlockState state;

        TargetBlockState(RuleTest target, BlockState state) {
            this.target = target;
            this.state = state;
        }
    }
}
