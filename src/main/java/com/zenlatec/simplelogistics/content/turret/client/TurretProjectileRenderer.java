package com.zenlatec.simplelogistics.content.turret.client;

import com.zenlatec.simplelogistics.content.turret.TurretProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderer for the TurretProjectileEntity.
 *
 * <p>This renderer displays a small, glowing orange tracer streak, textured with white concrete,
 * that follows the projectile's flight path. It uses {@code RenderType::entityTranslucentEmissive}
 * to ensure it remains bright regardless of ambient lighting.</p>
 */
public class TurretProjectileRenderer extends EntityRenderer<TurretProjectileEntity> {
    /**
     * Vanilla white concrete texture; the orange colour comes entirely from the vertex colour
     * below.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    /**
     * Length in blocks; the streak reaches this far behind the projectile's position.
     */
    private static final float TRAIL_LENGTH = 1.0F;
    /**
     * Half-width: faces sit at plus and minus WIDTH, so the streak is 0.08 blocks across.
     */
    private static final float WIDTH = 0.04f;

    /**
     * Constructs a new TurretProjectileRenderer.
     *
     * @param context the rendering context provided by Minecraft.
     */
    public TurretProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Disables frustum culling for the projectile.
     */
    @Override
    public boolean shouldRender(TurretProjectileEntity entity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
        // Always true, so the streak is drawn even when the entity's box lies outside the view
        // frustum.
        return true;
    }

    /**
     * Renders the projectile as a thin, centered tracer streak with a concrete texture.
     */
    @Override
    public void render(TurretProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Use the smoothed interpolated yaw and pitch from the entity
        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());

        // Orient the streak
        // We align the length of the streak with the X axis.
        // Yaw rotation (Y) handles horizontal steering.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0F));
        // Pitch rotation (Z) handles vertical steering.
        poseStack.mulPose(Axis.ZP.rotationDegrees(pitch));

        // Force max lightmap (15, 15) for full brightness regardless of world lighting
        int maxLight = 15728880; // (15 << 4) | (15 << 20)

        // Use Translucent Emissive to make it glow
        VertexConsumer vertexconsumer = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // Taken after both rotations, so every vertex below is placed in the rotated,
        // streak-aligned frame.
        PoseStack.Pose pose = poseStack.last();

        // Segment from the trail end to the head at the local origin
        float front = 0.0F;
        // The head sits at the entity position and the tail 1 block back along local -X.
        float back = -TRAIL_LENGTH;

        // Colour channels are 0-255; alpha 200 leaves the streak about 78% opaque.
        int r = 247, g = 108, b = 32, a = 200; 

        // Box Quads - stretching along X axis

        // Bottom/Top (Y axis)
         addVertex(vertexconsumer, pose, back, -WIDTH, -WIDTH, r, g, b, a, 0, 0, 0, -1, 0, maxLight);
         addVertex(vertexconsumer, pose, front, -WIDTH, -WIDTH, r, g, b, a, 1, 0, 0, -1, 0, maxLight);
         addVertex(vertexconsumer, pose, front, -WIDTH, WIDTH, r, g, b, a, 1, 1, 0, -1, 0, maxLight);
         addVertex(vertexconsumer, pose, back, -WIDTH, WIDTH, r, g, b, a, 0, 1, 0, -1, 0, maxLight);
    
         // Top face mirrors the bottom at y = +WIDTH with its Z order reversed; u always runs 0 at
         // the tail to 1 at the head.
         addVertex(vertexconsumer, pose, back, WIDTH, WIDTH, r, g, b, a, 0, 0, 0, 1, 0, maxLight);
         addVertex(vertexconsumer, pose, front, WIDTH, WIDTH, r, g, b, a, 1, 0, 0, 1, 0, maxLight);
         addVertex(vertexconsumer, pose, front, WIDTH, -WIDTH, r, g, b, a, 1, 1, 0, 1, 0, maxLight);
         addVertex(vertexconsumer, pose, back, WIDTH, -WIDTH, r, g, b, a, 0, 1, 0, 1, 0, maxLight);

        // Sides (Z axis)
         addVertex(vertexconsumer, pose, back, WIDTH, -WIDTH, r, g, b, a, 0, 0, 0, 0, -1, maxLight);
         addVertex(vertexconsumer, pose, front, WIDTH, -WIDTH, r, g, b, a, 1, 0, 0, 0, -1, maxLight);
         addVertex(vertexconsumer, pose, front, -WIDTH, -WIDTH, r, g, b, a, 1, 1, 0, 0, -1, maxLight);
         addVertex(vertexconsumer, pose, back, -WIDTH, -WIDTH, r, g, b, a, 0, 1, 0, 0, -1, maxLight);

         // Last of four faces; the two X ends are never emitted, so the box is open at both ends.
         addVertex(vertexconsumer, pose, back, -WIDTH, WIDTH, r, g, b, a, 0, 0, 0, 0, 1, maxLight);
         addVertex(vertexconsumer, pose, front, -WIDTH, WIDTH, r, g, b, a, 1, 0, 0, 0, 1, maxLight);
         addVertex(vertexconsumer, pose, front, WIDTH, WIDTH, r, g, b, a, 1, 1, 0, 0, 1, maxLight);
         addVertex(vertexconsumer, pose, back, WIDTH, WIDTH, r, g, b, a, 0, 1, 0, 0, 1, maxLight);

        // Popped before super.render so the base renderer works in the unrotated entity frame.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Adds a single vertex to the vertex consumer.
     */
    private void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int r, int g, int b, int a, float u, float v, float nx, float ny, float nz, int light) {
        // Both position and normal go through the pose, so lighting normals turn with the streak.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Retrieves the texture location of the projectile.
     */
    @Override
    public ResourceLocation getTextureLocation(TurretProjectileEntity entity) {
        return TEXTURE;
    }
}
