// Stand-in for Minecraft's ModelPart, written from the mod's own calls; not the real code.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

// A tree of named parts with the pose values the mod animates; the cubes are not kept, as nothing is drawn.
public final class ModelPart {
    public float z;
    public float xRot;
    public float yRot;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children, PartPose pose) {
        this.children = children;
        this.z = pose.z();
        this.xRot = pose.xRot();
        this.yRot = pose.yRot();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
    }
}
