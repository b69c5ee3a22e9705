/*
 * Draws the ordinary pipe through the parent renderer, then decorates filter pipes with small
 * copies of their filter item. Icons appear only when the entity is a filter pipe, the local
 * player is within 16 blocks of the block centre and the filter stack is not empty. Each
 * connection in the INVENTORY_INSERT state gets a group of icons placed near that end of the pipe,
 * one on each of the four faces that run along the connection. Each icon's pose is built in a
 * fixed order: centre, shift toward the connection, turn to the face, push outward, flip, spin to
 * line up with the connection, then scale.
 */
package com.zenlatec.simplelogistics.client.renderer;

import com.zenlatec.simplelogistics.block.PipeBlock;
import com.zenlatec.simplelogistics.block.PipeConnection;
import com.zenlatec.simplelogistics.blockentity.FilterPipeBlockEntity;
import com.zenlatec.simplelogistics.blockentity.PipeBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class FilterPipeRenderer extends PipeRenderer {
    /**
     * 16 blocks squared, compared with a squared distance so no square root is needed.
     */
    private static final double MAX_ICON_DISTANCE_SQR = 256.0;

    public FilterPipeRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PipeBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        super.render(be, partialTick, poseStack, bufferSource, packedLight, packedOverlay);

        // Other pipe entities get only the base pipe render.
        if (!(be instanceof FilterPipeBlockEntity filterBe)) return;
        if (isPlayerTooFar(filterBe)) return;

        ItemStack filter = filterBe.getFilter();
        if (filter.isEmpty()) return;

        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        BlockState state = be.getBlockState();

        for (Direction dir : Direction.values()) {
            // A pipe with insert connections on NORTH and UP draws two groups of four icons, eight
            // in all.
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir)) == PipeConnection.INVENTORY_INSERT) {
                renderOnConnectionSides(poseStack, bufferSource, itemRenderer, filter, dir, packedLight, packedOverlay, filterBe);
            }
        }
    }

    private boolean isPlayerTooFar(FilterPipeBlockEntity be) {
        // With no local player the check reports too far, so no icons are drawn.
        if (Minecraft.getInstance().player == null) return true;
        return Minecraft.getInstance().player.distanceToSqr(be.getBlockPos().getX() + 0.5, be.getBlockPos().getY() + 0.5, be.getBlockPos().getZ() + 0.5) > MAX_ICON_DISTANCE_SQR;
    }

    private void renderOnConnectionSides(PoseStack poseStack, MultiBufferSource bufferSource, ItemRenderer itemRenderer,
                                         ItemStack filter, Direction connectionDir, int light, int overlay, FilterPipeBlockEntity be) {
        // The model is looked up once per connection and reused for the flat-or-3D checks on all
        // four faces.
        BakedModel model = itemRenderer.getModel(filter, be.getLevel(), null, 0);

        for (Direction side : Direction.values()) {
            // The two faces on the connection axis are skipped, leaving four faces.
            if (side == connectionDir || side == connectionDir.getOpposite()) continue;

            poseStack.pushPose();
            poseStack.translate(0.5, 0.5, 0.5);

            // Example: an EAST connection moves the icon from x 0.5 to 0.875, near that end of the
            // block.
            poseStack.translate(connectionDir.getStepX() * 0.375, connectionDir.getStepY() * 0.375, connectionDir.getStepZ() * 0.375);

            applySideRotation(poseStack, side);
            // After the face rotation local +Z points out of the face, so this lifts the icon
            // 0.251 from the pipe axis, just off the 0.25 plane.
            poseStack.translate(0, 0, 0.251);

            // Flat item models and 3D block models need different flips to face outward, and they
            // also get different scales below.
            if (!model.isGui3d()) {
                poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
            } else {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            }

            applyDirectionalRotation(poseStack, side, connectionDir);

            float scale = model.isGui3d() ? 0.35f : 0.22f;
            poseStack.scale(scale, scale, scale);

            itemRenderer.renderStatic(filter, ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, be.getLevel(), 0);

            poseStack.popPose();
        }
    }

    /**
     * SOUTH needs no turn because local +Z already points south, and the other faces are turned
     * from that default.
     */
    private void applySideRotation(PoseStack poseStack, Direction side) {
        switch (side) {
            case NORTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(270.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        }
    }

    /**
     * Spins the icon within its face so it lines up with the connection. Example: a horizontal
     * face EAST (yaw 270) with a SOUTH connection (yaw 0) gives 270 degrees, while an UP
     * connection on any horizontal face always gives 180.
     */
    private void applyDirectionalRotation(PoseStack poseStack, Direction side, Direction connectionDir) {
        float angle = 0;
        if (side.getAxis() == Direction.Axis.Y) {
            angle = connectionDir.toYRot();
            if (side == Direction.UP) angle += 180.0F;
        } else {
            if (connectionDir == Direction.UP) angle = 180.0F;
            else if (connectionDir == Direction.DOWN) angle = 0.0F;
            else {
                float sideRot = side.toYRot();
                float connRot = connectionDir.toYRot();
                angle = sideRot - connRot;
            }
        }
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
    }
}
