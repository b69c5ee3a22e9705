/*
 * Holds the client's copy of radar positions sent by the server and smooths their movement between
 * updates. A tick counter, advanced only while the game is unpaused, plus the frame's partial tick
 * gives a render time, and each arriving payload stamps that time into lastPacketTime. receive
 * rebuilds the radar map but reuses the existing InterpolatedRadar for each id it already holds,
 * so the old target becomes the new start point. requestData sends a sync request on every fifth
 * call, and stopRequesting restarts that count.
 */
package com.zenlatec.simplelogistics.content.compat.xaeros;

import com.zenlatec.simplelogistics.content.radar.RequestRadarSyncPayload;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(Dist.CLIENT)
public class RadarMapSyncClient {

    /**
     * Keyed by radar id and replaced in full on each receive, so a radar missing from the latest
     * payload disappears here.
     */
    public static final Map<UUID, InterpolatedRadar> currentRadars = new HashMap<>();
    private static int syncTicks = 0;
    private static long clientTicks = 0;
    /**
     * Measured in the same units as getRenderTime: whole client ticks plus a fraction.
     */
    public static double lastPacketTime = 0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        // Ticks are not counted while paused, so render time stops advancing during a pause.
        if (!Minecraft.getInstance().isPaused()) {
            clientTicks++;
        }
    }

    public static double getRenderTime() {
        Minecraft mc = Minecraft.getInstance();
        // While paused the fraction is fixed at 1.0, so a pause at 120 counted ticks reports
        // 121.0.
        float partialTicks = 1.0f;
        if (!mc.isPaused()) {
            partialTicks = mc.getTimer().getGameTimeDeltaPartialTick(false);
        }
        return (double) clientTicks + partialTicks;
    }

    public static void receive(List<SyncRadarsPayload.RadarEntry> radars) {
        lastPacketTime = getRenderTime();

        Map<UUID, InterpolatedRadar> newRadars = new HashMap<>();
        for (SyncRadarsPayload.RadarEntry entry : radars) {
            // Reusing the old instance lets update shift its last target into prev, so
            // interpolation continues from where it was heading.
            InterpolatedRadar existing = currentRadars.get(entry.id());
            if (existing != null) {
                existing.update(entry);
                newRadars.put(entry.id(), existing);
            } else {
                newRadars.put(entry.id(), new InterpolatedRadar(entry));
            }
        }
        // The map is refilled in place rather than reassigned because the field is final and may
        // be held by other code.
        currentRadars.clear();
        currentRadars.putAll(newRadars);
    }

    public static void requestData() {
        syncTicks++;
        // Calls 1 to 4 send nothing and call 5 sends, giving one request per five calls.
        if (syncTicks % 5 == 0) {
            PacketDistributor.sendToServer(new RequestRadarSyncPayload());
        }
    }

    public static void stopRequesting() {
        syncTicks = 0;
    }

    public static class InterpolatedRadar {
        public SyncRadarsPayload.RadarEntry entry;
        public double prevX, prevZ;
        public double targetX, targetZ;

        public InterpolatedRadar(SyncRadarsPayload.RadarEntry entry) {
            this.entry = entry;
            // Adding 0.5 places the point at the centre of the block.
            this.targetX = entry.centerPos().pos().getX() + 0.5;
            this.targetZ = entry.centerPos().pos().getZ() + 0.5;
            this.prevX = this.targetX;
            this.prevZ = this.targetZ;
        }

        public void update(SyncRadarsPayload.RadarEntry newEntry) {
            this.entry = newEntry;
            // The start point is the previous target, not the currently interpolated position.
            this.prevX = this.targetX;
            this.prevZ = this.targetZ;
            this.targetX = newEntry.centerPos().pos().getX() + 0.5;
            this.targetZ = newEntry.centerPos().pos().getZ() + 0.5;
        }

        public double getLerpedX(double lerpTime) {
            // Mth.lerp does not clamp, so 0 gives prev, 1 gives target, and values past 1
            // extrapolate beyond the target.
            return Mth.lerp(lerpTime, this.prevX, this.targetX);
        }

        public double getLerpedZ(double lerpTime) {
            return Mth.lerp(lerpTime, this.prevZ, this.targetZ);
        }
    }
}
