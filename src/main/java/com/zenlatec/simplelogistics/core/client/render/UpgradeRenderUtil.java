package com.zenlatec.simplelogistics.core.client.render;

import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class UpgradeRenderUtil {
    /**
     * Checks if the current local player is holding a SpeedUpgradeItem.
     */
    public static boolean isHoldingSpeedUpgrade() {
        // The local player is null when no world is loaded.
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        return player.getMainHandItem().getItem() instanceof SpeedUpgradeItem
                || player.getOffhandItem().getItem() instanceof SpeedUpgradeItem;
    }

    /**
     * Standard Face Correction.
     * Assumes the PoseStack starts facing NORTH (Direction Default).
     */
    public static Quaternionf getNorthBasedRotation(Direction accessDir) {
        return switch (accessDir) {
            case DOWN -> Axis.XP.rotationDegrees(-90.0F);
            case UP -> Axis.XP.rotationDegrees(90.0F);
            case NORTH -> new Quaternionf();
            case SOUTH -> Axis.YP.rotationDegrees(180.0F);
            case WEST -> Axis.YP.rotationDegrees(90.0F);
            case EAST -> Axis.YP.rotationDegrees(-90.0F);
        };
    }

    /**
     * Helper method to render upgrades on a specific face.
     * Translates to center, corrects face rotation, applies spin, and draws items with 0.52f Z-offset to prevent Z-fighting.
     *
     * @param poseStack The PoseStack to transform (should be at block origin)
     * @param bufferSource Buffer source for rendering
     * @param upgrades List of Upgrade ItemStacks to render
     * @param accessDir The face to render on
     * @param light Packed light
     * @param overlay Overlay coords
     * @param spinDegrees Animation spin angle (pass 0f for static)
     */
    public static void renderUpgradesOnFace(PoseStack poseStack, MultiBufferSource bufferSource,
                                            List<ItemStack> upgrades, Direction accessDir,
                                            int light, int overlay, float spinDegrees) {
        Minecraft mc = Minecraft.getInstance();
        poseStack.pushPose();

        // 1. Center the coordinate system
        poseStack.translate(0.5, 0.5, 0.5);

        // 2. Apply standard face correction (North-Based)
        poseStack.mulPose(getNorthBasedRotation(accessDir));
        // Flips the local +Z axis toward the outside of the face. For NORTH it then points to
        // world −Z, so the later +0.52 Z step lands just past the north face.
        poseStack.mulPose(Axis.YP.rotationDegrees(180));

        // 3. Apply animation spin (Only on Up/Down faces)
        if ((accessDir == Direction.UP || accessDir == Direction.DOWN) && spinDegrees != 0) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(spinDegrees));
        }

        // 4. Move to Surface (0.52 to allow visual separation from 0.5 bounds)
        poseStack.translate(0.0f, 0.0f, 0.52f);

        // Only one or two upgrades are drawn. An empty list or three or more draws nothing.
        if (upgrades.size() == 1) {
            poseStack.scale(0.5f, 0.5f, 0.5f);
            mc.getItemRenderer()
                    .renderStatic(upgrades.getFirst(), ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, mc.level, 0);
        } else if (upgrades.size() == 2) {
            poseStack.scale(0.35f, 0.35f, 0.35f);

            // Item 1 (Left)
            poseStack.pushPose();
            // ±0.55 in units scaled by 0.35 is about ±0.19 blocks from the face centre.
            poseStack.translate(-0.55f, 0.0f, 0.0f);
            mc.getItemRenderer()
                    .renderStatic(upgrades.getFirst(), ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, mc.level, 0);
            poseStack.popPose();

            // Item 2 (Right)
            poseStack.pushPose();
            poseStack.translate(0.55f, 0.0f, 0.0f);
            mc.getItemRenderer()
                    .renderStatic(upgrades.get(1), ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, mc.level, 0);
            poseStack.popPose();
        }

        // Balances the push above, so the caller's pose is unchanged.
        poseStack.popPose();
    }
}
