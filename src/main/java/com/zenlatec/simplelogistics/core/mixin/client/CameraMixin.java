/*
 * Takes over the client camera after vanilla setup has run, but only while a RadarMonitorScreen is
 * open in remote viewing and its radar position lies in the current dimension. It forces detached
 * mode and applies the screen's yaw and pitch. It places the eye 1.25 blocks above the remote
 * point, then pulls back along the view line by a distance that blocks can shorten.
 */
package com.zenlatec.simplelogistics.core.mixin.client;

import com.zenlatec.simplelogistics.content.radar.client.RadarMonitorScreen;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 监视器远程观察 — 在 setup 尾部注入，接管相机位置与朝向。
 * <p>
 * 仅在 RadarMonitorScreen 打开且处于远程观察、雷达与当前世界同维度时介入，
 * 其余情况保持原版相机行为。
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow protected abstract void setPosition(double x, double y, double z);

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    @Shadow protected abstract void move(float forward, float left, float up);

    @Shadow protected abstract float getMaxZoom(float startingDistance);

    @Shadow private boolean detached;

    /**
     * Injecting at TAIL lets vanilla setup finish first, so the values set here replace its
     * position and rotation for this frame.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void simplelogistics$overrideCameraSetup(BlockGetter level, Entity entity, boolean detached, boolean thirdPerson, float partialTick, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof RadarMonitorScreen screen) {
            GlobalPos radarPos = screen.getRemoteRadarPos();
            // If any condition fails, the vanilla camera is left as is; the dimension check keeps
            // radar coordinates from being used in another world.
            if (screen.isRemoteViewing && radarPos != null && mc.level != null && radarPos.dimension().equals(mc.level.dimension())) {

                this.detached = true; // 强制第三人称视角，使本地玩家也被渲染

                // Rotation is set first because the move() call below steps along the view vectors
                // that this call updates.
                this.setRotation(screen.remoteYaw, screen.remotePitch);
                // 有精确坐标时使用精确坐标，并在两帧之间插值
                if (screen.exactRemotePos != null) {
                    // With no previous position there is nothing to interpolate from, so the
                    // current exact position is used directly.
                    if (screen.prevExactRemotePos != null) {
                        // partialTick runs from 0 to 1 between ticks; for example, a previous x of
                        // 10, a current x of 12 and a partialTick of 0.25 give 10.5.
                        double lerpX = Mth.lerp(partialTick, screen.prevExactRemotePos.x, screen.exactRemotePos.x);
                        double lerpY = Mth.lerp(partialTick, screen.prevExactRemotePos.y, screen.exactRemotePos.y);
                        double lerpZ = Mth.lerp(partialTick, screen.prevExactRemotePos.z, screen.exactRemotePos.z);
                        this.setPosition(lerpX, lerpY + 1.25D, lerpZ);
                    } else {
                        this.setPosition(screen.exactRemotePos.x, screen.exactRemotePos.y + 1.25D, screen.exactRemotePos.z);
                    }
                } else {
                    // Without an exact position the camera falls back to the radar block's centre;
                    // block (3, 64, -2) gives (3.5, 65.25, -1.5).
                    BlockPos pos = radarPos.pos();
                    this.setPosition(pos.getX() + 0.5D, pos.getY() + 1.25D, pos.getZ() + 0.5D);
                }

                // The requested distance comes from the screen's remoteDistance.
                float safeDistance = this.getMaxZoom((float) screen.remoteDistance);
                this.move(-safeDistance, 0, 0); // 沿视线方向后拉，距离受方块碰撞限制
            }
        }
    }
}
