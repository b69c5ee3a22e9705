package com.zenlatec.simplelogistics.content.turret.client;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.turret.TurretBlock;
import com.zenlatec.simplelogistics.content.turret.TurretBlockEntity;
import com.zenlatec.simplelogistics.core.client.render.LedRenderer;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renderer logic for the Turret.
 *
 * <p>This class handles the 3D rendering of the turret, including:
 * <ul>
 *   <li>The animated "head" of the turret (via {@link TurretModel}).</li>
 *   <li>Status LEDs.</li>
 *   <li>Threat effects (additive glow for turrets hostile to the local player).</li>
 * </ul>
 * </p>
 *
 * <p>It supports Sable-based sub-levels by performing precise
 * coordinate transformations for threat effect visibility.</p>
 */
public class TurretRenderer implements BlockEntityRenderer<TurretBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/block/turret.png");
    /**
     * Used only by AURA_RENDER_TYPE, which blends additively, writes colour but not depth and
     * disables culling, so the glow brightens what lies behind it without hiding later geometry.
     */
    private static final ResourceLocation AURA_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/misc/aura.png");

    // Custom render type for the threat effect (additive glow)
    private static final RenderType AURA_RENDER_TYPE = RenderType.create(
            "turret_threat_glow",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(AURA_TEXTURE, false, false))
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.OVERLAY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    private final TurretModel<?> model;

    public TurretRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new TurretModel<>(context.bakeLayer(TurretModel.LAYER_LOCATION));
    }

    @Override
    public void render(TurretBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // A state without UPSIDE_DOWN counts as upright; the hasProperty check keeps getValue from
        // throwing on such a state.
        boolean upsideDown = blockEntity.getBlockState().hasProperty(TurretBlock.UPSIDE_DOWN) && blockEntity.getBlockState().getValue(TurretBlock.UPSIDE_DOWN);

        // Everything up to the matching popPose is drawn in the flipped block frame; the glow is
        // drawn after it and handles the flip itself through pivotY.
        poseStack.pushPose();

        // Apply upside-down rotation if necessary
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Turning 180 degrees about Z around the block centre flips Y and also mirrors X, so the
        // LED and model hang from the ceiling.
        if (upsideDown) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);

        // Render status LED
        LedRenderer.LedColor ledColor = blockEntity.hasAmmo() ? LedRenderer.LedColor.GREEN : LedRenderer.LedColor.RED;
        // Drawn before the model offset, so its position is in the block's own (possibly flipped)
        // space.
        LedRenderer.renderLed(poseStack, bufferSource, packedOverlay, 2.0F, 6.0F, 2.0F, ledColor);

        // Move to the model origin: horizontal center of the block, 1.5 blocks up
        poseStack.translate(0.5F, 1.5F, 0.5F);

        // Prepare rotation for BlockBench modeling space
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));

        // Interpolate rotation for smooth animation between frames
        float smoothYaw = Mth.rotLerp(partialTick, blockEntity.prevYaw, blockEntity.currentYaw);
        // Yaw uses rotLerp so a wrap takes the short way: prev 170, current -170 passes through
        // 180 rather than 0. Pitch and recoil use plain lerp.
        float smoothPitch = Mth.lerp(partialTick, blockEntity.prevPitch, blockEntity.currentPitch);
        float currentRecoil = Mth.lerp(partialTick, blockEntity.prevRecoil, blockEntity.recoil);

        // Animate the model (rotations and recoil)
        model.animateTurret(smoothYaw, smoothPitch, currentRecoil);

        // Render the animated turret mesh
        VertexConsumer vertexConsumer = bufferSource.getBuffer(model.renderType(TEXTURE));
        // Opaque white tint, which leaves texture colours unchanged.
        model.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay, 0xFFFFFFFF);

        poseStack.popPose();

        // Render the "threat" glow if the turret attacks players and the local player has no access
        Player localPlayer = Minecraft.getInstance().player;
        // The null check covers the client having no player; the glow shows only to a player this
        // turret could target.
        if (localPlayer != null && blockEntity.doesAttackPlayers() && !blockEntity.canAccess(localPlayer)) {
            renderGlowEffect(poseStack, bufferSource, upsideDown, blockEntity);
        }
    }

    /**
     * Renders a glowing quad slightly in front of the turret, towards the camera, to indicate {@code attack_players} status.
     */
    private void renderGlowEffect(PoseStack poseStack, MultiBufferSource bufferSource, boolean upsideDown, TurretBlockEntity blockEntity) {
        // Glow height inside the block, mirrored about the centre: 0.7 upright, 0.3 flipped.
        double pivotY = upsideDown ? 0.3 : 0.7;

        // 1. Calculate Pivot Point (Barrel Position in Global Space)
        // We use the block's logical position, then transform to global space if in a sub-level.
        Vec3 logicalPivotPos = new Vec3(
                blockEntity.getBlockPos().getX() + 0.5,
                blockEntity.getBlockPos().getY() + pivotY,
                blockEntity.getBlockPos().getZ() + 0.5
        );

        boolean inSubLevel = SableCompatUtil.isInsideSubLevel(blockEntity);
        // In a sub-level the block position is logical, so it is converted to world space before
        // being compared with the camera position.
        Vec3 globalPivotPos = inSubLevel ? SableCompatUtil.toGlobalPos(blockEntity.getLevel(), logicalPivotPos) : logicalPivotPos;

        // 2. Determine Direction Towards Camera (Global)
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 camPos = camera.getPosition();
        // If the camera sits on the pivot, normalize returns the zero vector and the quad gets no
        // offset.
        Vec3 globalDirToCamera = camPos.subtract(globalPivotPos).normalize();
        float distance = (float) camPos.distanceTo(globalPivotPos);
        float zOffset = 0.5f;
        // Example: at distance 0.3 the offset becomes 0.2; below 0.1 it turns negative and pushes
        // the quad away from the camera.
        float actualOffset = Math.min(zOffset, distance - 0.1f); // Prevent offset from crossing the camera

        // 3. Transform Direction
        // Rotate from Global back to Local space to align with the turret's mesh orientation.
        Vec3 localDirToCamera = inSubLevel
                ? SableCompatUtil.toLocalDirection(blockEntity.getLevel(), logicalPivotPos, globalDirToCamera)
                : globalDirToCamera;

        // 4. Calculate Position to Render
        poseStack.pushPose();
        // Relative to the block origin in the incoming stack; the direction must be local so that
        // it matches this frame.
        poseStack.translate(0.5F, (float) pivotY, 0.5F);

        // Offset towards the camera along the inverse-rotated axis
        poseStack.translate(
                (float) localDirToCamera.x * actualOffset,
                (float) localDirToCamera.y * actualOffset,
                (float) localDirToCamera.z * actualOffset
        );

        // Extract the translated position from the matrix stack
        Vector3f renderPos = new Vector3f(0, 0, 0);
        // Transforming the origin yields only the offset position; the incoming stack's rotation
        // is dropped by starting a fresh stack below.
        poseStack.last().pose().transformPosition(renderPos);
        poseStack.popPose();

        // 5. Create a new PoseStack for the Quad Billboard
        PoseStack billboardStack = new PoseStack();
        // A new stack starts at identity, so the quad carries the position but none of the block's
        // orientation.
        billboardStack.translate(renderPos.x(), renderPos.y(), renderPos.z());

        // Use the camera's own rotation to ensure the quad is always perfectly aligned with the screen
        billboardStack.mulPose(camera.rotation());

        // Scale down to compensate for moving the quad closer to the camera
        float apparentDistance = distance - actualOffset;
        // Example: distance 5 and offset 0.5 give 4.5 / 5 = 0.9, so scale 3.6. The distance > 0
        // check avoids dividing by zero.
        float parallaxCorrection = distance > 0 ? apparentDistance / distance : 1.0f;
        float scale = 4f * parallaxCorrection;
        // Vertices span plus and minus 0.5, so the quad is scale blocks wide.
        billboardStack.scale(scale, scale, scale);

        // 6. Add Vertices to Buffer
        Matrix4f pose = billboardStack.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(AURA_RENDER_TYPE);

        // With additive blending, alpha scales how much red is added instead of covering what lies
        // behind.
        int r = 255, g = 0, b = 0, alpha = 130;

        // One QUADS face of four vertices at full-bright light; the normal is fixed at +Z and does
        // not go through the pose.
        consumer.addVertex(pose, -0.5f, -0.5f, 0.0f).setColor(r, g, b, alpha).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0, 0, 1);
        consumer.addVertex(pose,  0.5f, -0.5f, 0.0f).setColor(r, g, b, alpha).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0, 0, 1);
        consumer.addVertex(pose,  0.5f,  0.5f, 0.0f).setColor(r, g, b, alpha).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0, 0, 1);
        consumer.addVertex(pose, -0.5f,  0.5f, 0.0f).setColor(r, g, b, alpha).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0, 0, 1);
    }
}
