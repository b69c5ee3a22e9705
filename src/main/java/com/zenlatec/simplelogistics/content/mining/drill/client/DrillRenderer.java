/*
 * Renders a drill block entity's moving and status parts each frame. The drill bit model spins
 * about the block's vertical centre axis, and a status LED takes a colour from the machine state.
 * While the local player holds a speed upgrade, the installed upgrades are drawn on five faces.
 * The bit's angle is interpolated between the block entity's previous and current visual rotation
 * fields.
 */
package com.zenlatec.simplelogistics.content.mining.drill.client;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlockEntity;
import com.zenlatec.simplelogistics.core.client.render.LedRenderer;
import com.zenlatec.simplelogistics.core.client.render.UpgradeRenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.model.data.ModelData;

public class DrillRenderer<T extends AbstractDrillBlockEntity> implements BlockEntityRenderer<T> {

    public DrillRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ResourceLocation baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/drill_bit");
        ModelResourceLocation modelLoc = new ModelResourceLocation(baseLoc, "standalone");
        BakedModel drillBitModel = Minecraft.getInstance().getModelManager().getModel(modelLoc);

        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Blends the last two rotation values: prev 90 and current 100 at partialTick 0.5 give 95
        // degrees. The translations around this keep the spin centred on the block.
        float renderRotation = Mth.lerp(partialTick, be.prevVisualRotation, be.visualRotation);
        poseStack.mulPose(Axis.YP.rotationDegrees(renderRotation));
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        ResourceLocation blockAtlas = InventoryMenu.BLOCK_ATLAS;
        // The bit is drawn with the entity cutout type on the block atlas, using the block's own
        // light and overlay.
        RenderType entityRenderType = RenderType.entityCutout(blockAtlas);
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(),
                bufferSource.getBuffer(entityRenderType),
                be.getBlockState(),
                drillBitModel,
                1.0F, 1.0F, 1.0F,
                packedLight,
                packedOverlay,
                ModelData.EMPTY,
                entityRenderType
        );

        poseStack.popPose();

        LedRenderer.LedColor ledColor = LedRenderer.LedColor.GRAY;
        // States 1 and 2 give red and 3 gives yellow, checked before mining. So green appears only
        // when none of these states applies and the drill is mining; otherwise the LED is gray.
        int state = be.getMachineState();
        if (state == 1 || state == 2) {
            ledColor = LedRenderer.LedColor.RED;
        } else if (state == 3) {
            ledColor = LedRenderer.LedColor.YELLOW;
        } else if (be.isMining()) {
            ledColor = LedRenderer.LedColor.GREEN;
        }

        float ledSize = 1.0F;
        float ledUOffset = 16.0F;
        float ledVOffset = 1.0F;

        LedRenderer.renderLed(poseStack, bufferSource, packedOverlay, ledSize, ledUOffset, ledVOffset, ledColor);

        // The down face is not in the face list, and nothing is drawn when no upgrades are
        // installed.
        if (UpgradeRenderUtil.isHoldingSpeedUpgrade()) {
            List<ItemStack> upgrades = be.getSpeedUpgrades();
            if (!upgrades.isEmpty()) {
                Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP};
                for (Direction dir : dirs) {
                    UpgradeRenderUtil.renderUpgradesOnFace(poseStack, bufferSource, upgrades, dir, packedLight, packedOverlay, 0.0f);
                }
            }
        }
    }
}
