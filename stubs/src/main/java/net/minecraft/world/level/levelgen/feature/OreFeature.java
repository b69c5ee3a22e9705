// Stand-in for Minecraft's OreFeature, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

// A plain vein: size tries at random spots within two blocks of the origin, each replacing a block a target matches.
public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<OreConfiguration> context) {
        boolean placed = false;
        for (int i = 0; i < context.config().size; i++) {
            BlockPos pos = context.origin().offset(context.random().nextInt(5) - 2, context.random().nextInt(5) - 2, context.random().nextInt(5) - 2);
            for (OreConfiguration.TargetBlockState target : context.config().targetStates) {
                if (target.target.test(context.level().getBlockState(pos), context.random())) {
                    placed |= context.level().setBlock(pos, target.state, 2);
                    break;
                }
            }
        }
        return placed;
    }
}
