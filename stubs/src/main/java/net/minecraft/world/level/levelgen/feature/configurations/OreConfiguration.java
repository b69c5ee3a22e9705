// Stand-in for Minecraft's OreConfiguration, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class OreConfiguration implements FeatureConfiguration {
    public static final Codec<OreConfiguration> CODEC = Codec.of(json -> {
        throw new UnsupportedOperationException("the stand-in does not read ore configurations");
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
