/*
 * Draws the radar monitor's antenna as a separate model that spins on top of the block. Each frame
 * the pose is first turned to the block's facing around the block centre. The antenna is then
 * rotated about a fixed pivot by an angle that grows with game time, and the standalone baked
 * model is rendered as a cutout against the block atlas.
 */
package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.radar.RadarMonitorBlock;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class RadarMonitorRenderer implements BlockEntityRenderer<RadarMonitorBlockEntity> {

    public RadarMonitorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RadarMonitorBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (be.getLevel() == null) return;

        BlockState state = be.getBlockState();
        // A state without FACING falls back to north, which gives the identity turn below.
        Direction facing = state.hasProperty(RadarMonitorBlock.FACING) ? state.getValue(RadarMonitorBlock.FACING) : Direction.NORTH;

        // Standalone model: simplelogistics:block/radar_monitor_antenna
        var baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_monitor_antenna");
        // The antenna comes from the "standalone" variant of its own model, so it is drawn
        // separately from the block's normal model.
        var modelLoc = new net.minecraft.client.resources.model.ModelResourceLocation(baseLoc, "standalone");
        BakedModel antennaModel = Minecraft.getInstance().getModelManager().getModel(modelLoc);

        poseStack.pushPose();
        // Translating to the centre, rotating and translating back turns the model about the
        // block's vertical centre line rather than its corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Example: NORTH gives toYRot 180, so the angle is -360 and there is no visible turn.
        // SOUTH gives 0, so the angle is -180.
        float facingAngle = -(facing.toYRot() + 180.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(facingAngle));
        poseStack.translate(-0.5F, -0.5F, -0.5F);

        // The pivot is in block units inside the already-facing-rotated frame, so the spin axis
        // follows the monitor's facing.
        float pivotX = 0.8380375F;
        float pivotY = 1.0006562F;
        float pivotZ = 0.84375F;
        poseStack.translate(pivotX, pivotY, pivotZ);

        long time = be.getLevel().getGameTime();
        // That is 15 degrees per game tick, a full turn every 24 ticks. Adding partialTick lets
        // the angle move smoothly between ticks instead of stepping.
        float renderRotation = (time + partialTick) * 15.0F;
        poseStack.mulPose(Axis.YP.rotationDegrees(renderRotation));
        poseStack.translate(-pivotX, -pivotY, -pivotZ);

        ResourceLocation blockAtlas = InventoryMenu.BLOCK_ATLAS;
        RenderType entityRenderType = RenderType.entityCutout(blockAtlas);

        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
            poseStack.last(),
            bufferSource.getBuffer(entityRenderType),
            state,
            antennaModel,
            1.0F, 1.0F, 1.0F,
            packedLight,
            packedOverlay,
            ModelData.EMPTY,
            entityRenderType
        );

        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(RadarMonitorBlockEntity blockEntity) {
        return false;
    }
}
