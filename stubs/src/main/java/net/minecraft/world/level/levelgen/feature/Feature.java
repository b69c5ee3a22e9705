// Stand-in for Minecraft's Feature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    // The codec reads configurations from data files, which the stand-in does not load.
    public Feature(Codec<FC> configCodec) {}

    // Places the feature; false when nothing was placed.
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
