// Stand-in for NeoForge's BiomeModifiers, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.world;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;

public class BiomeModifiers {
    // Features stay a wildcard: the stand-ins have no PlacedFeature type.
    public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<?> features,
            GenerationStep.Decoration step) implements BiomeModifier {
    }
}
