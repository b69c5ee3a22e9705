// Stand-in for Minecraft's ItemBlockRenderTypes, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public class ItemBlockRenderTypes {
    private static final RenderType SOLID = RenderType.create("solid", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, RenderType.CompositeState.builder().createCompositeState(true));

    // Lava draws in the solid layer, every other fluid in the translucent one.
    public static RenderType getRenderLayer(FluidState state) {
        return state.is(FluidTags.LAVA) ? SOLID : RenderType.translucent();
    }
}
