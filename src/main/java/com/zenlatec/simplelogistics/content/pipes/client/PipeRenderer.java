/*
 * Block-entity renderer that draws a tinted filter sleeve on each pipe side that has both a
 * non-empty filter and an inventory connection. render picks the tint from the block type. For
 * each qualifying side it calls renderFilterOverlay, which turns the pose so geometry built for
 * the up side points along that direction. It then emits four quads through drawFace and
 * addVertex. All sleeves share one custom cutout render type, and its buffer is fetched only once
 * a side needs it. Insert connections flip the texture along the arm's length.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.IronPipeBlock;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class PipeRenderer implements BlockEntityRenderer<PipeBlockEntity> {
    private static final ResourceLocation FILTER_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/block/filter_pipe_overlay.png");

    /**
     * Cross-section of the pipe arm in block units. Each sleeve spans 0.25 to 0.75 across the arm,
     * and from PIPE_MAX out to the block edge along it.
     */
    private static final float PIPE_MIN = 0.25f;
    private static final float PIPE_MAX = 0.75f;

    private static final float OVERLAY_LENGTH = 0.25f;

    // Tint Color for Iron Pipes: #c2e2ff
    private static final int IRON_R = 194;
    private static final int IRON_G = 226;
    private static final int IRON_B = 255;

    // Default Tint: 224, 240, 255
    private static final int DEFAULT_R = 224;
    private static final int DEFAULT_G = 240;
    private static final int DEFAULT_B = 255;
    /**
     * Uses entity-format quads with the cutout entity shader, the lightmap and the overlay, and no
     * blending. Polygon-offset layering biases depth so the sleeve does not z-fight with surfaces
     * at the same position. 1536 is the buffer size given to the render type.
     */
    private static final RenderType FILTER_RENDER_TYPE = RenderType.create("pipe_filter_overlay", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false, RenderType.CompositeState.builder().setShaderState(RenderStateShard.RENDERTYPE_ENTITY_CUTOUT_SHADER).setTextureState(new RenderStateShard.TextureStateShard(FILTER_TEXTURE, false, false)).setTransparencyState(RenderStateShard.NO_TRANSPARENCY).setLightmapState(RenderStateShard.LIGHTMAP).setOverlayState(RenderStateShard.OVERLAY).setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING).createCompositeState(true));

    public PipeRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void render(PipeBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = be.getBlockState();
        // Guards the PROPERTY_BY_DIRECTION lookup below, which needs a pipe block state.
        if (!(state.getBlock() instanceof PipeBlock)) return;

        // Determine color based on block type
        boolean isIron = state.getBlock() instanceof IronPipeBlock;
        // Iron pipes get the bluer #c2e2ff tint and every other pipe gets 224/240/255. The values
        // become each vertex's colour, which the entity shader multiplies with the texture.
        int r = isIron ? IRON_R : DEFAULT_R;
        int g = isIron ? IRON_G : DEFAULT_G;
        int b = isIron ? IRON_B : DEFAULT_B;

        VertexConsumer filterBuilder = null;

        for (Direction dir : Direction.values()) {
            PipeFilter filter = be.getFilter(dir);
            // Sides with no filter, or an empty one, draw nothing. Of the filtered sides, only
            // inventory connections draw.
            if (filter != null && !filter.isEmpty()) {

                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
                if (conn.isInventory()) {
                    // Fetched lazily, so a pipe with no sleeve never requests the buffer.
                    if (filterBuilder == null) {
                        filterBuilder = bufferSource.getBuffer(FILTER_RENDER_TYPE);
                    }
                    // Insert sides flip U; extract sides and any other inventory connection keep
                    // the default direction.
                    boolean shouldMirror = (conn == PipeConnection.INVENTORY_INSERT);
                    renderFilterOverlay(poseStack, filterBuilder, dir, packedLight, packedOverlay, shouldMirror, r, g, b);
                }
            }
        }
    }

    private void renderFilterOverlay(PoseStack poseStack, VertexConsumer builder, Direction dir, int light, int overlay, boolean mirror, int r, int g, int b) {
        poseStack.pushPose();
        // Each rotation pivots on the block centre: translate there, rotate, then translate back.
        // UP needs no rotation. For example, NORTH's -90 degrees about X takes the up vector
        // (0,1,0) to (0,0,-1), which is the north side.
        poseStack.translate(0.5, 0.5, 0.5);
        switch (dir) {
            case DOWN: poseStack.mulPose(Axis.XP.rotationDegrees(180)); break;
            case NORTH: poseStack.mulPose(Axis.XP.rotationDegrees(-90)); break;
            case SOUTH: poseStack.mulPose(Axis.XP.rotationDegrees(90)); break;
            case WEST: poseStack.mulPose(Axis.ZP.rotationDegrees(90)); break;
            case EAST: poseStack.mulPose(Axis.ZP.rotationDegrees(-90)); break;
            default: break;
        }
        poseStack.translate(-0.5, -0.5, -0.5);

        // The box covers the outer quarter of the arm, y 0.75 to 1.0 in the up-facing frame.
        float yMax = 1.0f;
        float yMin = PIPE_MAX;

        // UV Mapping: mirrored runs 0->1, otherwise 1->0
        float uStart = mirror ? 0.0f : 1.0f;
        float uEnd = mirror ? 1.0f : 0.0f;

        // Draw Faces with assigned colors
        drawFace(builder, poseStack, PIPE_MIN, yMin, PIPE_MIN, PIPE_MAX, yMax, PIPE_MIN, uStart, uEnd, 0, 0, -1, light, overlay, r, g, b);
        drawFace(builder, poseStack, PIPE_MAX, yMin, PIPE_MAX, PIPE_MIN, yMax, PIPE_MAX, uStart, uEnd, 0, 0, 1, light, overlay, r, g, b);
        drawFace(builder, poseStack, PIPE_MIN, yMin, PIPE_MAX, PIPE_MIN, yMax, PIPE_MIN, uStart, uEnd, -1, 0, 0, light, overlay, r, g, b);
        drawFace(builder, poseStack, PIPE_MAX, yMin, PIPE_MIN, PIPE_MAX, yMax, PIPE_MAX, uStart, uEnd, 1, 0, 0, light, overlay, r, g, b);

        poseStack.popPose();
    }

    /**
     * Emits one quad. u runs along the height from y1 to y2, and v runs along the horizontal edge
     * from the first corner (v 0) to the second (v 1).
     */
    private void drawFace(VertexConsumer builder, PoseStack poseStack, float x1, float y1, float z1, float x2, float y2, float z2, float u0, float u1, float nx, float ny, float nz, int light, int overlay, int r, int g, int b) {
        addVertex(builder, poseStack, x1, y1, z1, u0, 0, nx, ny, nz, light, overlay, r, g, b);
        addVertex(builder, poseStack, x1, y2, z1, u1, 0, nx, ny, nz, light, overlay, r, g, b);
        addVertex(builder, poseStack, x2, y2, z2, u1, 1, nx, ny, nz, light, overlay, r, g, b);
        addVertex(builder, poseStack, x2, y1, z2, u0, 1, nx, ny, nz, light, overlay, r, g, b);
    }

    private void addVertex(VertexConsumer builder, PoseStack poseStack, float x, float y, float z, float u, float v, float nx, float ny, float nz, int light, int overlay, int r, int g, int b) {
        // setNormal with the pose transforms the normal by the pose's normal matrix, so lighting
        // follows the rotation from renderFilterOverlay. Alpha is fixed at 255.
        PoseStack.Pose pose = poseStack.last();
        builder.addVertex(pose.pose(), x, y, z)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
