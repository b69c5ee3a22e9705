package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;

import java.util.Objects;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side helper for radar movement synchronization.
 * Tracks the current and previous [exactRemotePos] of the remotely viewed radar
 * for [RadarMonitorScreen], including transformation for Sable sub-levels.
 */
public class RadarClientHandler {

    /**
     * Only acts while the monitor screen is remotely viewing this same radar. The position is
     * converted to global coordinates for Sable sub-levels. On the first call, previous and
     * current positions are equal, so there is no jump from an empty start.
     */
    public static void updateExactClientPos(com.zenlatec.simplelogistics.content.radar.RadarBlockEntity be) {
        if (net.minecraft.client.Minecraft.getInstance().screen instanceof RadarMonitorScreen screen) {
            if (screen.isRemoteViewing && be.getRadarId().equals(screen.remoteRadarId)) {
                Vec3 exactPos = SableCompatUtil.toGlobalPos(be.getLevel(), Vec3.atCenterOf(be.getBlockPos()));
                screen.prevExactRemotePos = Objects.requireNonNullElse(screen.exactRemotePos, exactPos);
                screen.exactRemotePos = exactPos;
            }
        }
    }
}
