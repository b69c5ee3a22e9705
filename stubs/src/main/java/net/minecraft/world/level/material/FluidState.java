// Stand-in for Minecraft's FluidState, written from the mod's own calls; not the real code.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    // The vanilla fluid tags (water, lava) hold just the fluid of that name.
    public boolean is(TagKey<Fluid> tag) { return tag.location().equals(ResourceLocation.withDefaultNamespace(type.name)); }

    // The block that holds this fluid when placed.
    public BlockState createLegacyBlock() {
        if (type == Fluids.WATER) return Blocks.WATER.defaultBlockState();
        if (type == Fluids.LAVA) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
