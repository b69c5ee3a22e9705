/*
 * Draws every item travelling through pipes on the client, once per frame after entities are
 * rendered. It reads item ids grouped by chunk from PipeNetwork's spatial partition and looks each
 * one up as a client item. A chunk is frustum-tested once with a full-height box, unless its first
 * item sits in a sub-level; sub-level items are then tested one by one in global coordinates. Each
 * item is drawn with ItemRenderer in the FIXED context, scaled down and turned to follow its
 * current travel direction.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.ItemInPipe;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3d;

/**
 * Client-side renderer for items inside ALL pipes (local and global).
 */
@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class GlobalPipeRenderer {

    /**
     * Fires for every render stage but works only when pipe item rendering is enabled in the
     * client config, the stage is AFTER_ENTITIES, and both a level and a player exist.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (!ModClientConfig.RENDER_PIPE_ITEMS.get())
            return;

        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null)
            return;

        Map<ChunkPos, Set<UUID>> spatialPartition = PipeNetwork.getSpatialPartition();
        if (spatialPartition.isEmpty())
            return;

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        Frustum frustum = event.getFrustum();

        ItemRenderer itemRenderer = mc.getItemRenderer();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        // Fraction of the current tick, used to interpolate each item's visual position and
        // direction between ticks.
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);

        poseStack.pushPose();
        // Shifting by the negated camera position lets each item below be translated by its
        // absolute world coordinates; the popPose after the loops undoes this shift.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

        int packedOverlay = OverlayTexture.NO_OVERLAY;
        // Both objects are reused for every item; mutablePos is set from the item's coordinates
        // and becomes the block that contains it.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        Vector3d itemPos = new Vector3d();

        for (Map.Entry<ChunkPos, Set<UUID>> entry : spatialPartition.entrySet()) {
            ChunkPos chunkPos = entry.getKey();
            
            // The box spans the chunk's whole build height, so one frustum test covers every item
            // in that column.
            AABB logicalChunkBounds = new AABB(chunkPos.getMinBlockX(), mc.level.getMinBuildHeight(), chunkPos.getMinBlockZ(),
                                               chunkPos.getMaxBlockX() + 1, mc.level.getMaxBuildHeight(), chunkPos.getMaxBlockZ() + 1);
                                               
            boolean isSubLevelChunk = false;
            boolean chunkVisibilityChecked = false;
            boolean isChunkVisible = false;

            for (UUID id : entry.getValue()) {
                ItemInPipe item = PipeNetwork.getClientItem(id);
                if (item == null) continue;
                
                item.getVisualPosition(partialTick, itemPos);
                mutablePos.set(itemPos.x, itemPos.y, itemPos.z);
                boolean inSubLevel = SableCompatUtil.isLogicalPos(mc.level, mutablePos);

                // Visibility is decided from the first item found in the chunk: if that item is in
                // a sub-level, the chunk is taken as visible because its logical bounds need not
                // match where it is drawn.
                if (!chunkVisibilityChecked) {
                    isSubLevelChunk = inSubLevel;
                    if (!isSubLevelChunk) {
                        isChunkVisible = frustum.isVisible(logicalChunkBounds);
                    } else {
                        isChunkVisible = true;
                    }
                    chunkVisibilityChecked = true;
                }
                
                // Breaking skips all remaining items of this chunk, not just this one.
                if (!isChunkVisible) break;

                // Frustum Culling: Level-Space
                if (inSubLevel) {
                    // Sub-level items get their own 0.5-block box around their global position,
                    // since the chunk test above was skipped for them.
                    Vec3 globalVisualPos = SableCompatUtil.toGlobalPos(mc.level, new Vec3(itemPos.x, itemPos.y, itemPos.z));
                    AABB itemBounds = new AABB(globalVisualPos.x - 0.25, globalVisualPos.y - 0.25, globalVisualPos.z - 0.25,
                                             globalVisualPos.x + 0.25, globalVisualPos.y + 0.25, globalVisualPos.z + 0.25);
                    if (!frustum.isVisible(itemBounds)) {
                        continue;
                    }
                }

                // Light is sampled at the logical block position holding the item.
                int packedLight = LevelRenderer.getLightColor(mc.level, mutablePos);
                Direction visualDir = item.getCurrentVisualDirection(partialTick);

                poseStack.pushPose();

                if (inSubLevel) {
                    // Cancels the camera shift because applySubLevelTransform is handed camPos
                    // itself. On success only the item's offset inside its block is added, e.g. x
                    // 10.3 in block 10 gives 0.3; on failure the camera shift and plain world
                    // translation are reapplied.
                    poseStack.translate(camPos.x, camPos.y, camPos.z);
                    boolean transformed = SableCompatUtil.applySubLevelTransform(mc.level, mutablePos, poseStack, camPos, partialTick);

                    if (transformed) {
                        double offsetX = itemPos.x - mutablePos.getX();
                        double offsetY = itemPos.y - mutablePos.getY();
                        double offsetZ = itemPos.z - mutablePos.getZ();
                        poseStack.translate(offsetX, offsetY, offsetZ);
                    } else {
                        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
                        poseStack.translate(itemPos.x, itemPos.y, itemPos.z);
                    }
                } else {
                    poseStack.translate(itemPos.x, itemPos.y, itemPos.z);
                }

                // Items are drawn at 7/16 of their FIXED size.
                poseStack.scale(0.4375f, 0.4375f, 0.4375f);

                // East or west turns the item 90 degrees about Y and north or south leaves it as
                // is; up or down tips it 90 degrees about X. A null direction leaves it unrotated.
                if (visualDir != null) {
                    if (visualDir.getAxis().isHorizontal()) {
                        poseStack.mulPose(Axis.YP.rotationDegrees(visualDir == Direction.EAST || visualDir == Direction.WEST ? 90 : 0));
                    } else {
                        poseStack.mulPose(Axis.XP.rotationDegrees(90));
                    }
                }

                itemRenderer.renderStatic(
                        item.getStack(),
                        ItemDisplayContext.FIXED,
                        packedLight,
                        packedOverlay,
                        poseStack,
                        bufferSource,
                        mc.level,
                        0
                );

                poseStack.popPose();
            }
        }

        poseStack.popPose();
    }
}
