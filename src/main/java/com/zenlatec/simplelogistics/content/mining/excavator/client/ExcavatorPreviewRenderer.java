/*
 * Handles the client render event. Each frame, after the level is drawn, it works out where an
 * excavator held in either hand would be placed, refreshes ExcavatorPreviewCache for that spot,
 * and shows an action-bar status. It also draws a translucent ghost of the excavator and drill bit
 * at that spot. The spot comes from the crosshair hit: a replaceable block is used as is,
 * otherwise the block beside the hit face, and the chosen spot must itself be replaceable. When
 * the player is not holding an excavator or has no usable spot, the cache is cleared, which also
 * hides the HUD slot.
 */
package com.zenlatec.simplelogistics.content.mining.excavator.client;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.core.client.render.HologramRenderUtil;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Registered on the client side only, since it touches Minecraft.getInstance and rendering.
 */
@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class ExcavatorPreviewRenderer {
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each render stage in a frame; handling only AFTER_LEVEL keeps
        // the scan, the message and the ghost to one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) return;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        boolean isHoldingExcavator = mainHand.is(ModBlocks.EXCAVATOR.get().asItem()) || offHand.is(ModBlocks.EXCAVATOR.get().asItem());

        // Clearing here also resets cachedPlacePos, so picking the excavator up again forces a
        // fresh scan instead of waiting for the throttle.
        if (!isHoldingExcavator) {
            ExcavatorPreviewCache.clear();
            return;
        }

        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();
        double cx = cameraPos.x, cy = cameraPos.y, cz = cameraPos.z;

        BlockPos placePos = null;
        HitResult hit = mc.hitResult;
        // Only block hits produce a spot; misses and entity hits go to the final else branch,
        // which clears the cache.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos targetPos = blockHit.getBlockPos();
            BlockState targetState = mc.level.getBlockState(targetPos);

            // 检查我们点击的方块是否可以被替换（比如水流、草丛、雪层、火）
            if (targetState.canBeReplaced()) {
                // 如果可以，说明我们瞄准的就是目标位置本身，不需要再 relative 往外偏移
                placePos = targetPos;
            } else {
                // 如果不可替换（比如瞄准的是石头），说明目标位置是这个石头朝向的相邻方块
                placePos = targetPos.relative(blockHit.getDirection());
            }

            // 只要计算出来的 placePos 允许放进去（例如在水里放钻机）即可预览
            if (mc.level.getBlockState(placePos).canBeReplaced()) {
                // Called every frame, but update returns early for an unchanged spot scanned fewer
                // than 10 ticks ago, so a steady aim does not rescan each frame.
                ExcavatorPreviewCache.update(mc, placePos);

                // The checks run in order, so a missing recipe is reported before a short block
                // count. Passing true sends the text to the action bar, and it is re-sent every
                // frame while aiming.
                if (!ExcavatorPreviewCache.isValidRecipe) {
                    player.displayClientMessage(Component.translatable("gui.simplelogistics.excavator.status.invalid_block").withStyle(ChatFormatting.RED), true);
                } else if (!ExcavatorPreviewCache.hasEnoughBlocks) {
                    player.displayClientMessage(Component.translatable("gui.simplelogistics.excavator.status.not_enough_blocks").withStyle(ChatFormatting.RED), true);
                } else {
                    player.displayClientMessage(Component.translatable("gui.simplelogistics.excavator.valid_surface").withStyle(ChatFormatting.GREEN), true);
                }
            } else {
                // Resetting placePos skips the ghost below, and the empty message replaces the
                // last status text on the action bar.
                placePos = null;
                ExcavatorPreviewCache.clear();
                player.displayClientMessage(Component.empty(), true);
            }
        } else {
            ExcavatorPreviewCache.clear();
            player.displayClientMessage(Component.empty(), true);
        }

        if (placePos != null) {
            PoseStack pose = event.getPoseStack();
            MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

            pose.pushPose();

            // Camera pitch, then yaw plus 180 degrees, are applied to the event's pose stack
            // first, so the translation that follows uses world axes relative to the camera.
            pose.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
            pose.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));

            // When SableCompatUtil reports placePos as a logical position, its transform, given
            // the camera position and this frame's partial tick, replaces the plain
            // camera-relative translation.
            boolean inSubLevel = SableCompatUtil.isLogicalPos(mc.level, placePos);

            // On the plain path the offset is the block corner minus the camera: placePos (10, 64,
            // -3) with the camera at (9.5, 65.62, -2.0) gives (0.5, -1.62, -1.0).
            if (inSubLevel) {
                float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
                SableCompatUtil.applySubLevelTransform(mc.level, placePos, pose, cameraPos, partialTick);
            } else {
                // 普通世界中直接按相机位置平移
                pose.translate(placePos.getX() - cx, placePos.getY() - cy, placePos.getZ() - cz);
            }

            BlockState excavatorState = ModBlocks.EXCAVATOR.get().defaultBlockState();
            BakedModel excavatorModel = mc.getBlockRenderer().getBlockModel(excavatorState);
            // The drill bit is fetched as a standalone model by its resource location rather than
            // through a block state, and is drawn together with the excavator's block model.
            ResourceLocation baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics","block/drill_bit");
            ModelResourceLocation modelLoc =
                    new ModelResourceLocation(baseLoc,"standalone");
            BakedModel drillBitModel = mc.getModelManager().getModel(modelLoc);

            // Green needs both a recipe and enough connected blocks; any other state, including a
            // valid recipe with too few blocks, tints the ghost red.
            boolean isCompletelyValid = ExcavatorPreviewCache.isValidRecipe && ExcavatorPreviewCache.hasEnoughBlocks;
            // 有效为绿色，无效为红色
            float holoR = isCompletelyValid ? 0.2f : 1.0f;
            float holoG = isCompletelyValid ? 1.0f : 0.2f;
            float holoB = 0.2f;
            float holoAlpha = 0.65f;

            HologramRenderUtil.renderHologramModels(
                    pose, buffer, excavatorState,
                    holoR, holoG, holoB, holoAlpha,
                    15728880, OverlayTexture.NO_OVERLAY,
                    excavatorModel, drillBitModel
            );

            // The pose is popped so the shared stack is back as it was. endBatch then flushes the
            // buffer source, so the hologram is drawn now instead of being left for a later batch.
            pose.popPose();
            buffer.endBatch();
        }
    }
}
