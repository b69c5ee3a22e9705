// Stand-in for Minecraft's Feature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<OreConfiguration> ORE = Registry.register(BuiltInRegistries.FEATURE,
            ResourceLocation.withDefaultNamespace("ore"), new OreFeature(OreConfiguration.CODEC));
    private final Codec<FC> configCodec;

    // The codec writes and reads this feature's configurations in data files.
    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public Codec<FC> configCodec() {
        return configCodec;
    }

    // Places the feature; false when nothing was placed.
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
