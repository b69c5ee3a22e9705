/*
 * Draws an autocrafter's per-face decorations each frame: a status LED colored by crafting state,
 * and either the current item's rasterized icon or the installed speed upgrades. Upgrades replace
 * icons when UpgradeRenderUtil.isHoldingSpeedUpgrade is true and the block entity lists at least
 * one speed upgrade. Nothing is drawn with no player or beyond 32 blocks. Icons come from
 * ItemRasterizerCache, which returns null until the item has been captured, so an icon first shows
 * on a later frame than the one that queued it. Each face draw pushes a pose, moves to the block
 * center, rotates the layout onto the face and pops again.
 */
package com.zenlatec.simplelogistics.content.autocrafter.client;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.core.client.render.LedRenderer;
import com.zenlatec.simplelogistics.core.client.render.UpgradeRenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class AutocrafterRenderer implements BlockEntityRenderer<AutocrafterBlockEntity> {
    /**
     * Kept squared so it compares directly with distanceToSqr without a square root; it
     * corresponds to 32 blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 32.0 * 32.0;

    public AutocrafterRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void render(AutocrafterBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (isPlayerTooFar(be)) return;

        ItemStack stack = be.getItemToRender();
        int state = be.getCraftingState();

        // State 3 gives green and 2 gives yellow; any other value, such as 0 or 1, gives red.
        // State 3 is also the value AutocrafterLoopSound treats as crafting.
        LedRenderer.LedColor color;
        switch (state) {
            case 3 -> color = LedRenderer.LedColor.GREEN;
            case 2 -> color = LedRenderer.LedColor.YELLOW;
            default -> color = LedRenderer.LedColor.RED;
        }

        boolean holdingUpgrade = UpgradeRenderUtil.isHoldingSpeedUpgrade();
        List<ItemStack> speedUpgrades = be.getSpeedUpgrades();
        // When upgrades are shown, the item icon is suppressed on every face.
        boolean showUpgrades = holdingUpgrade && !speedUpgrades.isEmpty();

        for (Direction dir : Direction.values()) {
            // Faces the block entity reports as hidden get neither LED nor icon. The upgrade pass
            // below does not make this check.
            if (!be.shouldRenderFace(dir)) continue;

            // Light is sampled at the neighbouring position this face looks onto, not taken from
            // the block's own packedLight.
            int lightAtFace = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(dir));

            // Top and bottom faces use LED offsets (5, 5) while the four sides use (-1, 4); z is 8
            // for both.
            if (dir.getAxis().equals(Direction.Axis.Y)) {
                renderLedOnFace(poseStack, bufferSource, dir, packedOverlay, color, 5, 5, 8);
            } else {
                renderLedOnFace(poseStack, bufferSource, dir, packedOverlay, color, -1, 4, 8);
            }

            if (!showUpgrades && !stack.isEmpty() && ModClientConfig.RENDER_AUTOCRAFTER_RECIPES.get()) {
                renderIconOnFace(poseStack, bufferSource, stack, dir, lightAtFace, packedOverlay, be);
            }
        }

        if (showUpgrades) {
            // DOWN is left out, so upgrades are never drawn on the bottom face.
            Direction[] upgradeDirs = { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP };
            for (Direction dir : upgradeDirs) {
                int lightAtFace = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(dir));
                UpgradeRenderUtil.renderUpgradesOnFace(poseStack, bufferSource, speedUpgrades, dir, lightAtFace, packedOverlay, be.getFaceRotation(dir));
            }
        }
    }

    private void renderLedOnFace(PoseStack poseStack, MultiBufferSource bufferSource, Direction face, int overlay, LedRenderer.LedColor color,
                                  float x, float y, float z) {
        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);

        // The extra 180° turn about Y follows the face rotation in both LED and icon drawing, so
        // both share the same local frame for a face.
        poseStack.mulPose(UpgradeRenderUtil.getNorthBasedRotation(face));
        poseStack.mulPose(Axis.YP.rotationDegrees(180));

        LedRenderer.renderLed(poseStack, bufferSource, overlay, x, y, z, color);
        poseStack.popPose();
    }

    private void renderIconOnFace(PoseStack poseStack, MultiBufferSource bufferSource, ItemStack stack, Direction face, int light, int overlay, AutocrafterBlockEntity be) {
        // Null means the item is only queued; the icon is skipped this frame and appears once
        // processPending has rendered it.
        ResourceLocation texture = ItemRasterizerCache.getOrQueue(stack);
        if (texture == null) return;

        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        poseStack.mulPose(UpgradeRenderUtil.getNorthBasedRotation(face));
        poseStack.mulPose(Axis.YP.rotationDegrees(180));

        // Side faces add 180° to the stored face rotation. For example, a stored 90 becomes 270 on
        // NORTH but stays 90 on UP.
        float rotation = be.getFaceRotation(face);
        if (face.getAxis() != Direction.Axis.Y) {
            rotation += 180f;
        }

        // The Z rotation is skipped when the total is a whole number of turns, e.g. a side face
        // with a stored 180 gives 360.
        if (rotation % 360 != 0f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));
        }

        // Places the quad 0.505 from the center, just outside the 0.5 face surface, so it does not
        // z-fight with the block's own face.
        poseStack.translate(0, 0, 0.505);
        poseStack.scale(1.0f, 1.0f, 1.0f);

        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.entityTranslucentCull(texture));
        Matrix4f matrix4f = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();

        // Both normals pass through the pose's normal matrix so lighting follows the face
        // rotation; the back normal is the front one negated.
        Vector3f fNormal = new Vector3f(0, 0, 1).mul(normalMatrix);
        Vector3f bNormal = new Vector3f(0, 0, -1).mul(normalMatrix);

        float min = -0.5f;
        float max = 0.5f;

        // The quad spans the whole face from -0.5 to 0.5. U runs from 1 at min x to 0 at max x,
        // and V runs from 1 at min y to 0 at max y.
        vertexConsumer.addVertex(matrix4f, min, min, 0).setColor(0xFFFFFFFF).setUv(1, 1).setOverlay(overlay).setLight(light).setNormal(fNormal.x(), fNormal.y(), fNormal.z());
        vertexConsumer.addVertex(matrix4f, max, min, 0).setColor(0xFFFFFFFF).setUv(0, 1).setOverlay(overlay).setLight(light).setNormal(fNormal.x(), fNormal.y(), fNormal.z());
        vertexConsumer.addVertex(matrix4f, max, max, 0).setColor(0xFFFFFFFF).setUv(0, 0).setOverlay(overlay).setLight(light).setNormal(fNormal.x(), fNormal.y(), fNormal.z());
        vertexConsumer.addVertex(matrix4f, min, max, 0).setColor(0xFFFFFFFF).setUv(1, 0).setOverlay(overlay).setLight(light).setNormal(fNormal.x(), fNormal.y(), fNormal.z());

        // The same corners in reverse winding with the back normal form a second face, so the icon
        // still shows from behind under the culling render type.
        vertexConsumer.addVertex(matrix4f, min, max, 0).setColor(0xFFFFFFFF).setUv(1, 0).setOverlay(overlay).setLight(light).setNormal(bNormal.x(), bNormal.y(), bNormal.z());
        vertexConsumer.addVertex(matrix4f, max, max, 0).setColor(0xFFFFFFFF).setUv(0, 0).setOverlay(overlay).setLight(light).setNormal(bNormal.x(), bNormal.y(), bNormal.z());
        vertexConsumer.addVertex(matrix4f, max, min, 0).setColor(0xFFFFFFFF).setUv(0, 1).setOverlay(overlay).setLight(light).setNormal(bNormal.x(), bNormal.y(), bNormal.z());
        vertexConsumer.addVertex(matrix4f, min, min, 0).setColor(0xFFFFFFFF).setUv(1, 1).setOverlay(overlay).setLight(light).setNormal(bNormal.x(), bNormal.y(), bNormal.z());

        poseStack.popPose();
    }

    private boolean isPlayerTooFar(AutocrafterBlockEntity be) {
        // With no player this returns true, which makes render draw nothing.
        if (Minecraft.getInstance().player == null) return true;
        return Minecraft.getInstance().player.distanceToSqr(be.getBlockPos().getX() + 0.5, be.getBlockPos().getY() + 0.5, be.getBlockPos().getZ() + 0.5) > MAX_RENDER_DISTANCE_SQR;
    }
}
