package com.zenlatec.simplelogistics.content.turret.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Turret mesh in entity-model space (y = 24 is the block floor, the barrel points toward -Z at
 * rest). A fixed base carries a head that turns for yaw; the head carries the barrel housing that
 * tilts for pitch, and the gun inside it slides back on recoil. TurretRenderer drives it through
 * animateTurret rather than setupAnim.
 */
public class TurretModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "turret"), "main");

    /**
     * How far the gun slides back, in pixels, at full recoil.
     */
    private static final float RECOIL_DISTANCE = 2.5F;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart barrel;
    private final ModelPart gun;

    public TurretModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.barrel = this.head.getChild("barrel");
        this.gun = this.barrel.getChild("gun");
    }

    /**
     * The barrel pivot sits 12 px above the floor, where TurretBlockEntity measures the barrel
     * from (0.75 of a block).
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition partRoot = mesh.getRoot();

        partRoot.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.0F, -6.0F, -7.0F, 14.0F, 6.0F, 14.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        PartDefinition head = partRoot.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 20).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 4.0F, 8.0F),
                PartPose.offset(0.0F, 18.0F, 0.0F));

        PartDefinition barrel = head.addOrReplaceChild("barrel", CubeListBuilder.create()
                .texOffs(32, 20).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));

        barrel.addOrReplaceChild("gun", CubeListBuilder.create()
                .texOffs(0, 34).addBox(-1.5F, -1.5F, -12.0F, 3.0F, 3.0F, 9.0F),
                PartPose.ZERO);

        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Angles are the block entity's, in degrees. Its firing direction is
     * Vec3.directionFromRotation(pitch, yaw + 90); with the renderer's 180 degree turn about X,
     * a head yRot of yaw + 90 and a barrel xRot of pitch point the gun the same way. Recoil runs
     * from 0 (rest) to 1 (just fired).
     */
    public void animateTurret(float yaw, float pitch, float recoil) {
        this.head.yRot = (float) Math.toRadians(yaw + 90.0F);
        this.barrel.xRot = (float) Math.toRadians(pitch);
        this.gun.z = recoil * RECOIL_DISTANCE;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
