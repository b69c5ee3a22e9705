/*
 * Draws the radar block's rotating antenna and its status LED each frame. The antenna model is
 * looked up by location, turned about the block's vertical centre axis by an angle interpolated
 * between the last two ticks, and drawn through the block atlas. The pose is then restored, so the
 * LED is drawn unrotated, with a colour chosen from the block entity's suspended and enabled
 * flags.
 */
package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.radar.RadarBlockEntity;
import com.zenlatec.simplelogistics.core.client.render.LedRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.model.data.ModelData;

public class RadarRenderer implements BlockEntityRenderer<RadarBlockEntity> {

    public RadarRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(RadarBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        // 1. MODELO (Standalone)
        ResourceLocation baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_antenna");
        // The "standalone" variant picks the separately registered antenna model rather than the
        // block's own state model, and it is fetched from the model manager on every frame.
        ModelResourceLocation modelLoc = new ModelResourceLocation(baseLoc, "standalone");

        BakedModel antennaModel = Minecraft.getInstance().getModelManager().getModel(modelLoc);

        // 2. RENDERIZAÇÃO ANIMADA (Girando)
        poseStack.pushPose();

        // Moving to the block centre before rotating and back afterwards makes the antenna spin
        // about (0.5, 0.5) in x/z instead of the block's corner.
        poseStack.translate(0.5f, 0.0f, 0.5f);

        // Blends the previous and current tick angles by partialTick so the spin looks smooth
        // between ticks, e.g. prevAngle 10, angle 20, partialTick 0.25 gives 12.5 degrees.
        float currentAngle = Mth.lerp(partialTick, be.prevAngle, be.angle);

        // Aplica a rotação em torno do centro do bloco
        poseStack.mulPose(Axis.YP.rotationDegrees(currentAngle));

        poseStack.translate(-0.5f, 0.0f, -0.5f);

        ResourceLocation blockAtlas = InventoryMenu.BLOCK_ATLAS;
        // A cutout entity render type on the block atlas lets transparent texels of the antenna
        // textures be discarded.
        RenderType entityRenderType = RenderType.entityCutout(blockAtlas);

        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(),
                bufferSource.getBuffer(entityRenderType),
                be.getBlockState(),
                antennaModel,
                1.0f, 1.0f, 1.0f,
                packedLight,
                packedOverlay,
                ModelData.EMPTY,
                entityRenderType
        );

        // The pose is popped before the LED is drawn, so the LED does not turn with the antenna.
        poseStack.popPose();

        // Renderiza o LED
        LedRenderer.LedColor color;
        // Suspended is checked first, so a radar that is both suspended and enabled shows yellow
        // rather than green.
        if (be.isSuspended()) color = LedRenderer.LedColor.YELLOW;
        else if (be.isEnabled()) color = LedRenderer.LedColor.GREEN;
        else color = LedRenderer.LedColor.RED;

        LedRenderer.renderLed(poseStack, bufferSource, packedOverlay, 1.0f, 3.0f, 1.0f, color);
    }

    @Override
    public boolean shouldRenderOffScreen(RadarBlockEntity pBlockEntity) {
        // Returning false leaves culling to the block entity's normal bounds, so the antenna is
        // not drawn when its block is out of view.
        return false;
    }
}
