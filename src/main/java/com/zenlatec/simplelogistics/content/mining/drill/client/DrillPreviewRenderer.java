/*
 * Draws a placement preview while the local player holds a drill in either hand. Each frame after
 * the level renders, it works out where the drill would go, checks for a sturdy block underneath
 * and surface ore around that spot, and shows any failure on the action bar. It then gathers the
 * surface ore around every drill block entity in nearby loaded chunks and merges it with the
 * preview cluster. The union is drawn as translucent green faces with outlines. A tinted hologram
 * of the drill body and bit is drawn at the target, green when placement is valid and red when
 * not. getOreCluster feeds both the validity check and the highlight.
 */
package com.zenlatec.simplelogistics.content.mining.drill.client;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.mining.drill.DrillBlockEntity;
import com.zenlatec.simplelogistics.core.client.render.HologramRenderUtil;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class DrillPreviewRenderer {

    /**
     * Outlines are fully opaque and the fill is 30% opaque, so blocks behind the highlighted
     * cluster stay visible.
     */
    private static final float ALPHA_LINE = 1.0f;
    private static final float ALPHA_FACE = 0.3f;

    /**
     * A negative polygon offset pulls the fill quads toward the camera in depth, so they do not
     * z-fight with the ore block faces they sit on exactly. The clear step resets the offset to
     * zero and disables it, so later render types are unaffected.
     */
    private static final RenderStateShard.LayeringStateShard OFFSET_LAYERING = new RenderStateShard.LayeringStateShard(
            "offset_layering",
            () -> {
                RenderSystem.polygonOffset(-1.0f, -10.0f); 
                RenderSystem.enablePolygonOffset();
            },
            () -> {
                RenderSystem.polygonOffset(0.0f, 0.0f);
                RenderSystem.disablePolygonOffset();
            }
    );

    /**
     * Translucent position-and-colour quads with no face culling, so faces show from inside and
     * out. The depth test is less-or-equal, and only colour is written, so the fill never writes
     * depth and does not occlude the outline or hologram drawn after it.
     */
    private static final RenderType DRILL_FILL_TYPE = RenderType.create("drill_fill",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setLayeringState(OFFSET_LAYERING)
                    .createCompositeState(false));

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the AFTER_LEVEL stage is handled, so the preview is built once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) return;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // Either hand counts. Without a drill the method returns before touching the action bar.
        boolean isHoldingDrill = mainHand.is(ModBlocks.DRILL.get().asItem()) ||
                offHand.is(ModBlocks.DRILL.get().asItem());

        if (!isHoldingDrill) return;

        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();
        double cx = cameraPos.x;
        double cy = cameraPos.y;
        double cz = cameraPos.z;

        // placePos stays null when the crosshair is not on a block or the resolved spot is
        // occupied. Later steps then centre the chunk scan on the player and skip the hologram.
        BlockPos placePos = null;
        boolean isValidPlacement = true;
        Component failReason = null; // Variável para guardar o motivo do erro
        Set<BlockPos> previewOres = new HashSet<>();

        if (mc.hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
            BlockPos targetPos = blockHit.getBlockPos();
            BlockState targetState = mc.level.getBlockState(targetPos);

            // Mirrors block placement: a replaceable target is placed into directly, otherwise the
            // drill goes on the neighbour across the clicked face.
            if (targetState.canBeReplaced()) {
                placePos = targetPos;
            } else {
                placePos = targetPos.relative(blockHit.getDirection());
            }

            // The resolved spot must itself be replaceable. If it is not, there is no hologram and
            // no failure message.
            if (mc.level.getBlockState(placePos).canBeReplaced()) {
                // The base is checked first and ore is scanned only when the base passes, so at
                // most one failure reason is reported.
                boolean hasSolidBase = mc.level.getBlockState(placePos.below())
                        .isFaceSturdy(mc.level, placePos.below(), Direction.UP);

                if (!hasSolidBase) {
                    isValidPlacement = false;
                    failReason = Component.translatable("gui.simplelogistics.drill.status.not_enough_blocks").withStyle(ChatFormatting.RED);
                } else {
                    previewOres = getOreCluster(placePos, mc);
                    if (previewOres.isEmpty()) {
                        isValidPlacement = false;
                        failReason = Component.translatable("gui.simplelogistics.drill.no_resources").withStyle(ChatFormatting.RED);
                    }
                }

                // The action bar is rewritten every frame, with an empty component when there is
                // nothing to report. This clears an earlier failure once the player aims at a
                // valid spot.
                if (!isValidPlacement) {
                    player.displayClientMessage(failReason, true);
                } else {
                    player.displayClientMessage(Component.empty(), true);
                }
            } else {
                placePos = null;
                player.displayClientMessage(Component.empty(), true);
            }
        } else {
            player.displayClientMessage(Component.empty(), true);
        }

        Set<BlockPos> existingOres = new HashSet<>();
        // Scans a 7 by 7 chunk square (radius 3) around the target or the player. getChunk with
        // false gives null for chunks that are not loaded, and those are skipped.
        int chunkRadius = 3;
        ChunkPos centerChunk = (placePos != null) ? new ChunkPos(placePos) : player.chunkPosition();

        for (int chunkX = centerChunk.x - chunkRadius; chunkX <= centerChunk.x + chunkRadius; chunkX++) {
            for (int chunkZ = centerChunk.z - chunkRadius; chunkZ <= centerChunk.z + chunkRadius; chunkZ++) {
                LevelChunk chunk = mc.level.getChunkSource().getChunk(chunkX, chunkZ, false);
                if (chunk != null) {
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        if (be instanceof DrillBlockEntity) {
                            existingOres.addAll(getOreCluster(be.getBlockPos(), mc));
                        }
                    }
                }
            }
        }

        // In the union, ore shared by an existing drill and the preview appears once. The draw
        // helpers treat everything as one shape, so no walls appear between neighbouring clusters.
        Set<BlockPos> combinedOres = new HashSet<>(existingOres);
        combinedOres.addAll(previewOres);

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        pose.pushPose();
        // Camera pitch, then yaw plus 180 degrees, are applied to the pose here. All geometry
        // after this point is given relative to the camera.
        pose.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));

        double originX = cx;
        double originY = cy;
        double originZ = cz;

        // With a target, the pose is moved to the target block and the origin becomes its corner,
        // so cluster positions minus the origin land in the right place. Without a target, the
        // origin is the camera position.
        if (placePos != null) {
            boolean inSubLevel = SableCompatUtil.isLogicalPos(mc.level, placePos);

            // For positions SableCompatUtil reports as logical, its transform, interpolated by
            // partial tick, places the pose instead of the plain translation.
            if (inSubLevel) {
                float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
                SableCompatUtil.applySubLevelTransform(mc.level, placePos, pose, cameraPos, partialTick);
            } else {
                pose.translate(placePos.getX() - cx, placePos.getY() - cy, placePos.getZ() - cz);
            }

            originX = placePos.getX();
            originY = placePos.getY();
            originZ = placePos.getZ();
        }

        Matrix4f matrix = pose.last().pose();

        float areaR = 0.2f, areaG = 1.0f, areaB = 0.2f;

        // Faces are flushed before the line buffer is requested, so each render type ends its
        // batch under its own state, polygon offset included.
        if (!combinedOres.isEmpty()) {
            VertexConsumer vcFaces = buffer.getBuffer(DRILL_FILL_TYPE);
            drawClusterFaces(matrix, vcFaces, combinedOres, originX, originY, originZ, areaR, areaG, areaB, ALPHA_FACE);
            buffer.endBatch(DRILL_FILL_TYPE);

            VertexConsumer vcLines = buffer.getBuffer(RenderType.lines());
            drawClusterLines(pose, vcLines, combinedOres, originX, originY, originZ, areaR, areaG, areaB, ALPHA_LINE);
            buffer.endBatch(RenderType.lines());
        }

        if (placePos != null) {
            pose.pushPose();

            // The hologram uses the drill's default state plus the standalone drill_bit model. It
            // is tinted green (0.2, 1, 0.2) when placement is valid and red (1, 0.2, 0.2) when
            // not, at full brightness.
            BlockState drillState = ModBlocks.DRILL.get().defaultBlockState();
            BakedModel drillModel = mc.getBlockRenderer().getBlockModel(drillState);

            ResourceLocation baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/drill_bit");
            ModelResourceLocation modelLoc = new ModelResourceLocation(baseLoc, "standalone");
            BakedModel drillBitModel = mc.getModelManager().getModel(modelLoc);

            float holoR = isValidPlacement ? 0.2f : 1.0f;
            float holoG = isValidPlacement ? 1.0f : 0.2f;
            float holoB = 0.2f;
            float holoAlpha = 0.65f;

            HologramRenderUtil.renderHologramModels(pose, buffer, drillState, holoR, holoG, holoB, holoAlpha,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, drillModel, drillBitModel);

            pose.popPose();
        }

        pose.popPose();
        // Flushes whatever the hologram wrote to the shared buffer source.
        buffer.endBatch();
    }

    /**
     * Collects surface ore in a 3 by 3 area across 4 layers, from one above the centre down to two
     * below: 36 positions, centre column included. For example, a drill at y 64 scans y 65 down to
     * 62.
     */
    private static Set<BlockPos> getOreCluster(BlockPos center, Minecraft mc) {
        Set<BlockPos> ores = new HashSet<>();
        for (int y = center.getY() + 1; y >= center.getY() - 2; y--) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    BlockState state = mc.level.getBlockState(pos);
                    if (state.is(ModBlocks.SURFACE_ORE.get())) {
                        ores.add(pos);
                    }
                }
            }
        }
        return ores;
    }

    /**
     * Emits a quad only for exposed faces: a side is skipped when the neighbouring position is
     * also in the set, so adjacent ores share no inner wall. Coordinates are relative to the given
     * origin, matching the pose already translated there.
     */
    private static void drawClusterFaces(Matrix4f m, VertexConsumer vc, Set<BlockPos> cluster, double cx, double cy, double cz, float r, float g, float b, float a) {
        for (BlockPos pos : cluster) {
            double px = pos.getX() - cx;
            double py = pos.getY() - cy;
            double pz = pos.getZ() - cz;
            if (!cluster.contains(pos.below())) addQuad(m, vc, px, py, pz, px + 1, py, pz, px + 1, py, pz + 1, px, py, pz + 1, r, g, b, a);
            if (!cluster.contains(pos.above())) addQuad(m, vc, px, py + 1, pz + 1, px + 1, py + 1, pz + 1, px + 1, py + 1, pz, px, py + 1, pz, r, g, b, a);
            if (!cluster.contains(pos.north())) addQuad(m, vc, px, py, pz, px, py + 1, pz, px + 1, py + 1, pz, px + 1, py, pz, r, g, b, a);
            if (!cluster.contains(pos.south())) addQuad(m, vc, px + 1, py, pz + 1, px + 1, py + 1, pz + 1, px, py + 1, pz + 1, px, py, pz + 1, r, g, b, a);
            if (!cluster.contains(pos.west())) addQuad(m, vc, px, py, pz + 1, px, py + 1, pz + 1, px, py + 1, pz, px, py, pz, r, g, b, a);
            if (!cluster.contains(pos.east())) addQuad(m, vc, px + 1, py, pz, px + 1, py + 1, pz, px + 1, py + 1, pz + 1, px + 1, py, pz + 1, r, g, b, a);
        }
    }

    /**
     * Joins unit boxes for every position into one shape, and optimize merges them, so forAllEdges
     * walks the edges of the merged boxes rather than of each cube. Each edge becomes a segment
     * whose normal is its normalised direction.
     */
    private static void drawClusterLines(PoseStack pose, VertexConsumer vc, Set<BlockPos> cluster, double cx, double cy, double cz, float r, float g, float b, float a) {
        VoxelShape combinedShape = Shapes.empty();
        for (BlockPos p : cluster) {
            combinedShape = Shapes.joinUnoptimized(combinedShape, Shapes.create(new AABB(p)), BooleanOp.OR);
        }
        combinedShape = combinedShape.optimize();

        Matrix4f matrix = pose.last().pose();
        combinedShape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
            float nx = (float) (x2 - x1); float ny = (float) (y2 - y1); float nz = (float) (z2 - z1);
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz); nx /= len; ny /= len; nz /= len;
            vc.addVertex(matrix, (float) (x1 - cx), (float) (y1 - cy), (float) (z1 - cz)).setColor(r, g, b, a).setNormal(pose.last(), nx, ny, nz);
            vc.addVertex(matrix, (float) (x2 - cx), (float) (y2 - cy), (float) (z2 - cz)).setColor(r, g, b, a).setNormal(pose.last(), nx, ny, nz);
        });
    }

    /**
     * Writes four position-colour vertices in the given winding order, matching the QUADS mode of
     * the fill type.
     */
    private static void addQuad(Matrix4f m, VertexConsumer vc, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4, float r, float g, float b, float a) {
        vc.addVertex(m, (float) x1, (float) y1, (float) z1).setColor(r, g, b, a);
        vc.addVertex(m, (float) x2, (float) y2, (float) z2).setColor(r, g, b, a);
        vc.addVertex(m, (float) x3, (float) y3, (float) z3).setColor(r, g, b, a);
        vc.addVertex(m, (float) x4, (float) y4, (float) z4).setColor(r, g, b, a);
    }
}
