// Stand-in for Minecraft's LevelRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    // Rebuilds every chunk's geometry; there is none here.
    public void allChanged() {
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
    }

    // No light engine here: everything is lit fully.
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
