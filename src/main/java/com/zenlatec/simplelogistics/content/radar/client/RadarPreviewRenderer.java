/*
 * Draws a placement preview each frame after the level renders, while the player holds a radar
 * block in either hand and targets a spot where it could be placed. The preview covers the chunk
 * column containing that spot, limited to 32 blocks above and below it and to the build limits. It
 * shows scrolling force-field walls, an outline box, and a translucent hologram of the radar and
 * its antenna. All geometry is built relative to the placement block, after the camera rotation
 * and either a camera-relative translation or a Sable sub-level transform. Buffers are flushed
 * before the method returns.
 */
package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.core.client.render.HologramRenderUtil;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class RadarPreviewRenderer {

    private static final float RADAR_R = 0.0F;
    private static final float RADAR_G = 0.7F;
    private static final float RADAR_B = 1.0F;
    
    private static final float ALPHA_LINE = 1.0F;      // Line box alpha
    private static final float ALPHA_FACE = 0.5F;      // ForceField transparency

    private static final ResourceLocation FORCEFIELD = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/forcefield.png");

    /**
     * The polygon offset pulls the walls' depth slightly toward the camera so they do not z-fight
     * with block faces lying on the chunk border. The teardown resets it so later render types are
     * unaffected.
     */
    private static final net.minecraft.client.renderer.RenderStateShard.LayeringStateShard OFFSET_LAYERING = new net.minecraft.client.renderer.RenderStateShard.LayeringStateShard("offset_layering", () -> {
        com.mojang.blaze3d.systems.RenderSystem.polygonOffset(-1.0F, -10.0F);
        com.mojang.blaze3d.systems.RenderSystem.enablePolygonOffset();
    }, () -> {
        com.mojang.blaze3d.systems.RenderSystem.polygonOffset(0.0F, 0.0F);
        com.mojang.blaze3d.systems.RenderSystem.disablePolygonOffset();
    });

    /**
     * Translucent quads with culling off, so the walls show from both sides. Depth is tested but
     * only colour is written, so the walls never hide each other, the outline or the hologram
     * behind them.
     */
    private static final RenderType RADAR_BORDER_TYPE = RenderType.create("radar_border", 
        DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 256, false, true,
        RenderType.CompositeState.builder()
            .setShaderState(net.minecraft.client.renderer.RenderStateShard.POSITION_COLOR_TEX_LIGHTMAP_SHADER)
            .setTextureState(new net.minecraft.client.renderer.RenderStateShard.TextureStateShard(FORCEFIELD, false, false))
            .setTransparencyState(net.minecraft.client.renderer.RenderStateShard.TRANSLUCENT_TRANSPARENCY)
            .setCullState(net.minecraft.client.renderer.RenderStateShard.NO_CULL)
            .setDepthTestState(net.minecraft.client.renderer.RenderStateShard.LEQUAL_DEPTH_TEST)
            .setWriteMaskState(net.minecraft.client.renderer.RenderStateShard.COLOR_WRITE)
            .setLayeringState(OFFSET_LAYERING)
            .createCompositeState(false)
    );

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so everything below is limited to the single AFTER_LEVEL
        // pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) return;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        boolean isHoldingRadar = mainHand.is(ModBlocks.RADAR.get().asItem()) ||
                                offHand.is(ModBlocks.RADAR.get().asItem());
        if (!isHoldingRadar) return;
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();
        double cx = cameraPos.x;
        double cy = cameraPos.y;
        double cz = cameraPos.z;

        BlockPos placePos = null;
        HitResult hit = mc.hitResult;
        // This mirrors normal placement: a replaceable target block is used in place, otherwise
        // the neighbour on the hit face is used. If that neighbour is also not replaceable, no
        // preview is drawn.
        if (hit instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
            BlockPos targetPos = blockHit.getBlockPos();
            BlockState targetState = mc.level.getBlockState(targetPos);
            if (targetState.canBeReplaced()) {
                placePos = targetPos;
            } else {
                placePos = targetPos.relative(blockHit.getDirection());
            }
            if (!mc.level.getBlockState(placePos).canBeReplaced()) {
                placePos = null;
            }
        }

        if (placePos == null) return;

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        pose.pushPose();
        // Camera pitch and yaw are applied here, and later translations are all relative to the
        // camera position.
        pose.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));

        boolean inSubLevel = SableCompatUtil.isLogicalPos(mc.level, placePos);

        // Positions inside a Sable sub-level need that sub-level's transform, with the partial
        // tick for smooth motion. Plain world positions just need an offset from the camera.
        if (inSubLevel) {
            float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
            SableCompatUtil.applySubLevelTransform(mc.level, placePos, pose, cameraPos, partialTick);
        } else {
            pose.translate(placePos.getX() - cx, placePos.getY() - cy, placePos.getZ() - cz);
        }

        Matrix4f matrix = pose.last().pose();
        ChunkPos chunkPos = new ChunkPos(placePos);
        // Box edges are relative to the placement block. Example: x = 37 lies in chunk 2 (blocks
        // 32 to 47), so minX = -5 and maxX = 48 - 37 = 11, a width of 16.
        double minX = chunkPos.getMinBlockX() - placePos.getX();
        double minZ = chunkPos.getMinBlockZ() - placePos.getZ();
        double maxX = (chunkPos.getMaxBlockX() + 1) - placePos.getX();
        double maxZ = (chunkPos.getMaxBlockZ() + 1) - placePos.getZ();
        
        // Example with build limits -64 and 320: at y = 70 the range is -32 to 32. At y = -50,
        // minY becomes -64 - (-50) = -14.
        double minY = Math.max(mc.level.getMinBuildHeight(), placePos.getY() - 32) - placePos.getY();
        double maxY = Math.min(mc.level.getMaxBuildHeight(), placePos.getY() + 32) - placePos.getY();

        AABB chunkBox = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        
        VertexConsumer vcFaces = buffer.getBuffer(RADAR_BORDER_TYPE);
        // The offset cycles from 0 to 1 every two seconds of wall-clock time and is added to U, so
        // the texture scrolls sideways.
        float offset = (System.currentTimeMillis() % 2000) / 2000.0F;
        
        float widthU = 16.0F; // 16 texture repetitions across the chunk width
        // V spans one texture repeat per block of height, so the pattern keeps its scale however
        // the Y range is clipped.
        float heightV = (float)(maxY - minY);
        
        // North
        addQuad(matrix, vcFaces, minX, minY, minZ, offset, heightV, minX, maxY, minZ, offset, 0, maxX, maxY, minZ, widthU + offset, 0, maxX, minY, minZ, widthU + offset, heightV, RADAR_R, RADAR_G, RADAR_B, ALPHA_FACE);
        // South
        addQuad(matrix, vcFaces, maxX, minY, maxZ, offset, heightV, maxX, maxY, maxZ, offset, 0, minX, maxY, maxZ, widthU + offset, 0, minX, minY, maxZ, widthU + offset, heightV, RADAR_R, RADAR_G, RADAR_B, ALPHA_FACE);
        // West
        addQuad(matrix, vcFaces, minX, minY, maxZ, offset, heightV, minX, maxY, maxZ, offset, 0, minX, maxY, minZ, widthU + offset, 0, minX, minY, minZ, widthU + offset, heightV, RADAR_R, RADAR_G, RADAR_B, ALPHA_FACE);
        // East
        addQuad(matrix, vcFaces, maxX, minY, minZ, offset, heightV, maxX, maxY, minZ, offset, 0, maxX, maxY, maxZ, widthU + offset, 0, maxX, minY, maxZ, widthU + offset, heightV, RADAR_R, RADAR_G, RADAR_B, ALPHA_FACE);

        // The walls are flushed before the lines are requested, so they are drawn first.
        buffer.endBatch(RADAR_BORDER_TYPE);

        VertexConsumer vcLines = buffer.getBuffer(RenderType.lines());
        LevelRenderer.renderLineBox(pose, vcLines, chunkBox, RADAR_R, RADAR_G, RADAR_B, ALPHA_LINE);
        buffer.endBatch(RenderType.lines());

        pose.pushPose();
        BlockState radarState = ModBlocks.RADAR.get().defaultBlockState();
        BakedModel radarModel = mc.getBlockRenderer().getBlockModel(radarState);
        var baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_antenna");
        var modelLoc = new net.minecraft.client.resources.model.ModelResourceLocation(baseLoc, "standalone");
        BakedModel antennaModel = mc.getModelManager().getModel(modelLoc);
        
        // Hologram translucency
        float holoAlpha = 0.65F;
        // The packed light value is full brightness, so the hologram looks the same in dark and
        // lit areas.
        HologramRenderUtil.renderHologramModels(pose, buffer, radarState, RADAR_R, RADAR_G, RADAR_B, holoAlpha, 15728880, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, radarModel, antennaModel);
        pose.popPose();

        pose.popPose();
        // This final flush draws whatever the hologram left in the shared buffer source.
        buffer.endBatch();
    }

    /**
     * Emits the four vertices in the given order, each with one colour and full-bright light.
     */
    private static void addQuad(Matrix4f m, VertexConsumer vc, 
                                double x1, double y1, double z1, double u1, double v1,
                                double x2, double y2, double z2, double u2, double v2,
                                double x3, double y3, double z3, double u3, double v3,
                                double x4, double y4, double z4, double u4, double v4,
                                float r, float g, float b, float a) {
        int light = 15728880;
        vc.addVertex(m, (float)x1, (float)y1, (float)z1).setColor(r, g, b, a).setUv((float)u1, (float)v1).setLight(light);
        vc.addVertex(m, (float)x2, (float)y2, (float)z2).setColor(r, g, b, a).setUv((float)u2, (float)v2).setLight(light);
        vc.addVertex(m, (float)x3, (float)y3, (float)z3).setColor(r, g, b, a).setUv((float)u3, (float)v3).setLight(light);
        vc.addVertex(m, (float)x4, (float)y4, (float)z4).setColor(r, g, b, a).setUv((float)u4, (float)v4).setLight(light);
    }
}
