/*
 * Draws the drill's moving parts each frame on top of its block model. A standalone bit model is
 * spun about the block's vertical centre line, using an angle blended between the block entity's
 * previous and current rotation. A status LED is then coloured from the block entity's flags.
 */
package com.zenlatec.simplelogistics.client.renderer;

import com.zenlatec.simplelogistics.blockentity.SmallDrillBlockEntity;
import com.zenlatec.simplelogistics.client.renderer.util.LedRenderer;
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

public class SmallDrillRenderer implements BlockEntityRenderer<SmallDrillBlockEntity> {

    public SmallDrillRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(SmallDrillBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without a level there is nothing to draw, so both the bit and the LED are skipped.
        if (be.getLevel() == null) return;

        // 1. The Spinning Drill
        ResourceLocation baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/small_drill_bit");
        // The standalone variant fetches the separately loaded bit model rather than a block-state
        // model.
        ModelResourceLocation modelLoc = new ModelResourceLocation(baseLoc, "standalone");
        BakedModel drillBitModel = Minecraft.getInstance().getModelManager().getModel(modelLoc);
        
        poseStack.pushPose();
        // Translating to the centre, rotating, then translating back makes the bit spin in place
        // instead of around the block's corner.
        poseStack.translate(0.5f, 0.5f, 0.5f);
        // For example, previous rotation 10, current 20 and partialTick 0.25 give 12.5 degrees.
        float renderRotation = Mth.lerp(partialTick, be.prevVisualRotation, be.visualRotation);
        poseStack.mulPose(Axis.YP.rotationDegrees(renderRotation));
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        ResourceLocation blockAtlas = InventoryMenu.BLOCK_ATLAS;
        RenderType entityRenderType = RenderType.entityCutout(blockAtlas);
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(poseStack.last(), bufferSource.getBuffer(entityRenderType), be.getBlockState(), drillBitModel, 1.0f, 1.0f, 1.0f, packedLight, packedOverlay, ModelData.EMPTY, entityRenderType);
        poseStack.popPose();

        // 2. The status LED
        LedRenderer.LedColor ledColor = LedRenderer.LedColor.GRAY;
        // Priority runs depleted (red), then obstructed or full output (yellow), then mining
        // (green), with gray when none apply.
        if (be.isDepleted()) ledColor = LedRenderer.LedColor.RED;
        else if (be.isObstructed() || be.hasFullOutput()) ledColor = LedRenderer.LedColor.YELLOW;
        else if (be.isMining()) ledColor = LedRenderer.LedColor.GREEN;

        LedRenderer.renderLed(poseStack, bufferSource, packedOverlay, 1.0f, 16.0f, 1.0f, ledColor);
    }
}
