/*
 * Defines two render types and a helper that draw block models as a single tinted, see-through
 * hologram. Pass one draws every model into the depth buffer only, with the cutout entity shader,
 * so the nearest surface across all the models records its depth. Pass two draws the same geometry
 * again with translucent blending and an equal depth test, so only fragments at that recorded
 * depth are coloured and hidden inner faces cannot stack their blending. Extending
 * RenderStateShard gives unqualified access to the shard constants used below. Each pass is
 * flushed with endBatch before the next begins, which is why the helper takes a BufferSource.
 */
package com.zenlatec.simplelogistics.core.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.lwjgl.opengl.GL11;

public class HologramRenderUtil extends RenderStateShard {

    public HologramRenderUtil(String name, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    // Custom State: Equal Depth Test
    public static final DepthTestStateShard EQUAL_DEPTH_TEST = new DepthTestStateShard("equal_depth", GL11.GL_EQUAL);

    // Force Block Atlas Texture
    public static final TextureStateShard BLOCK_ATLAS_TEXTURE = new TextureStateShard(InventoryMenu.BLOCK_ATLAS, false, false);

    // Pass 1: Depth Write (Invisible, Writes Occlusion)
    public static final RenderType HOLOGRAM_DEPTH_PASS = RenderType.create(
            "hologram_depth",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_CUTOUT_SHADER)
                    .setTextureState(BLOCK_ATLAS_TEXTURE)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(DEPTH_WRITE)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false)
    );

    // Pass 2: Color Draw (Translucent, EQUAL Depth)
    public static final RenderType HOLOGRAM_COLOR_PASS = RenderType.create(
            "hologram_color",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_ATLAS_TEXTURE)
                    .setDepthTestState(EQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false)
    );

    public static void renderHologramModels(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, BlockState state, float r, float g, float b, float alpha, int packedLight, int packedOverlay, BakedModel... models) {
        // Pass 1: Write Depth
        VertexConsumer depthConsumer = bufferSource.getBuffer(HOLOGRAM_DEPTH_PASS);
        // Vertex tint is white because the hologram colour is applied through the shader colour in
        // pass two.
        for (BakedModel model : models) {
            Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                    poseStack.last(), depthConsumer, state, model, 1f, 1f, 1f, packedLight, packedOverlay, ModelData.EMPTY, HOLOGRAM_DEPTH_PASS
            );
        }
        // Flushing here puts all depth into the buffer before any colour fragment is tested
        // against it with EQUAL; without this, both batches could be drawn later in an unknown
        // order.
        bufferSource.endBatch(HOLOGRAM_DEPTH_PASS);

        // Pass 2: Draw Color
        RenderSystem.setShaderColor(r, g, b, alpha);
        // The shader colour set just above is read when this batch is drawn by endBatch below, so
        // it must stay in place until after that flush.
        VertexConsumer colorConsumer = bufferSource.getBuffer(HOLOGRAM_COLOR_PASS);
        for (BakedModel model : models) {
            Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                    poseStack.last(), colorConsumer, state, model, 1f, 1f, 1f, packedLight, packedOverlay, ModelData.EMPTY, HOLOGRAM_COLOR_PASS
            );
        }
        // Only after this flush is it valid to reset the shader colour to white, which stops the
        // hologram tint from reaching later draws.
        bufferSource.endBatch(HOLOGRAM_COLOR_PASS);

        // Reset Color
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
