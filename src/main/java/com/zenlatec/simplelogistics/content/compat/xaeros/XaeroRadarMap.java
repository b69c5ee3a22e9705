/*
 * Overlays radar coverage and radar icons on the GuiMap fullscreen map, using radar data held in
 * RadarMapSyncClient. tick keeps data requests running only while that screen is open. onRender
 * reads the camera and scale through the mixin accessor and sorts chunk keys by radar state. It
 * then fills chunk squares in block coordinates under a transformed pose, draws the icons, and
 * records which radar is under the cursor. onRenderTooltip draws that radar's name from the shared
 * static hover fields, so it must run after onRender in the same frame.
 */
package com.zenlatec.simplelogistics.content.compat.xaeros;

import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;
import com.zenlatec.simplelogistics.core.mixin.compat.xaeros.XaeroFullscreenMapAccessor;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import xaero.map.gui.GuiMap;

public class XaeroRadarMap {
    /**
     * True while the map was open at the previous tick, so stopRequesting fires once when the map
     * closes rather than on every tick.
     */
    private static boolean requesting;
    /**
     * Created once when the class loads and reused for every icon drawn.
     */
    private static final ItemStack RADAR_STACK = new ItemStack(ModBlocks.RADAR.get().asItem());
    /**
     * Written by onRender each frame and read by onRenderTooltip; null means no icon is under the
     * cursor.
     */
    private static RadarMapSyncClient.InterpolatedRadar hoveredRadar = null;
    private static double hoverScreenX = 0;
    private static double hoverScreenY = 0;

    public static void tick() {
        if (!isMapOpen(Minecraft.getInstance().screen)) {
            if (requesting) RadarMapSyncClient.stopRequesting();
            requesting = false;
            return;
        }
        requesting = true;
        // Each tick that the map stays open calls requestData again.
        RadarMapSyncClient.requestData();
    }

    public static void onRender(GuiGraphics graphics, Screen screen, int mX, int mY, float partialTick) {
        // The screen must be the mixin target that implements the accessor; any other screen makes
        // this cast throw.
        XaeroFullscreenMapAccessor accessor = (XaeroFullscreenMapAccessor) screen;

        double camX = accessor.simplelogistics$getCameraX();
        double camZ = accessor.simplelogistics$getCameraZ();

        double mapScale = accessor.simplelogistics$getScale();
        ResourceKey<Level> renderedDimension = accessor.simplelogistics$getMapProcessor().getMapWorld().getCurrentDimension().getDimId();

        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();
        // For example, a screen width of 1920 with a GUI-scaled width of 480 gives guiScale 4. A
        // mapScale of 2 with interfaceScale 1 then gives finalScale 2 / 4 / 1 = 0.5 GUI units per
        // block.
        double guiScale = (double) window.getScreenWidth() / (double) window.getGuiScaledWidth();
        double interfaceScale = (double) window.getWidth() / (double) window.getScreenWidth();
        double finalScale = mapScale / guiScale / interfaceScale;

        PoseStack pose = graphics.pose();

        // All four key sets are built before drawing, so edge checks can see neighbouring chunks
        // from any radar, not only from radars already drawn.
        Set<Long> activeChunks = new HashSet<>();
        Set<Long> activeExtraChunks = new HashSet<>();
        Set<Long> inactiveChunks = new HashSet<>();
        Set<Long> inactiveExtraChunks = new HashSet<>();

        for (RadarMapSyncClient.InterpolatedRadar radarData : RadarMapSyncClient.currentRadars.values()) {
            SyncRadarsPayload.RadarEntry radar = radarData.entry;
            // Radars with no center, or in a dimension other than the one the map shows, are left
            // out of every set.
            if (radar.centerPos() == null || radar.centerPos().dimension() != renderedDimension) continue;

            if (radar.extraChunks() != null) {
                for (ChunkPos cp : radar.extraChunks()) {
                    if (radar.active()) activeExtraChunks.add(cp.toLong());
                    else inactiveExtraChunks.add(cp.toLong());
                }
            }

            // Used below as inclusive chunk ranges: [0]..[1] for x and [2]..[3] for z.
            int[] bounds = RadarManager.getRadarBounds(radar.centerPos().pos(), radar.radius());
            for (int cx = bounds[0]; cx <= bounds[1]; cx++) {
                for (int cz = bounds[2]; cz <= bounds[3]; cz++) {
                    long key = ChunkPos.asLong(cx, cz);
                    if (radar.active()) activeChunks.add(key);
                    else inactiveChunks.add(key);
                }
            }
        }

        // After these transforms, block (x, z) lands at screen center + (x - camX) * finalScale.
        // Example: camX 100, x 116 and scale 0.5 put it 8 GUI units right of center. This lets
        // fill take block coordinates directly.
        pose.pushPose();
        pose.translate((float) screen.width / 2.0F, (float) screen.height / 2.0F, 0.0F);
        pose.scale((float) finalScale, (float) finalScale, 1.0F);
        pose.translate(-camX, -camZ, 0.0D);

        // The first pass to add a key draws that chunk. Pass order therefore sets priority: active
        // radius, active extra, inactive radius, inactive extra. A chunk covered by both an active
        // and an inactive radar shows only the active colour.
        Set<Long> renderedChunks = new HashSet<>();

        for (RadarMapSyncClient.InterpolatedRadar radarData : RadarMapSyncClient.currentRadars.values()) {
            SyncRadarsPayload.RadarEntry radar = radarData.entry;
            if (!radar.active() || radar.centerPos() == null || radar.centerPos().dimension() != renderedDimension) continue;

            int[] bounds = RadarManager.getRadarBounds(radar.centerPos().pos(), radar.radius());

            // ARGB values: the fill is faint and the border is half opaque, in the same red.
            int fillCol = 0x40FF3333;
            int outCol = 0x80FF3333;

            for (int cx = bounds[0]; cx <= bounds[1]; cx++) {
                for (int cz = bounds[2]; cz <= bounds[3]; cz++) {
                    long key = ChunkPos.asLong(cx, cz);
                    if (renderedChunks.add(key)) {
                        // Chunk to block, e.g. chunk -2 starts at block -32 and spans -32..-17.
                        int worldMinX = cx << 4;
                        int worldMinZ = cz << 4;

                        graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 16, fillCol);

                        // A one-block strip is drawn on the north, south, west and east sides
                        // whenever that neighbour is outside every active radius. Adjacent active
                        // radars therefore merge into one area with one outer border.
                        if (!activeChunks.contains(ChunkPos.asLong(cx, cz - 1))) graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 1, outCol);
                        if (!activeChunks.contains(ChunkPos.asLong(cx, cz + 1))) graphics.fill(worldMinX, worldMinZ + 15, worldMinX + 16, worldMinZ + 16, outCol);
                        if (!activeChunks.contains(ChunkPos.asLong(cx - 1, cz))) graphics.fill(worldMinX, worldMinZ, worldMinX + 1, worldMinZ + 16, outCol);
                        if (!activeChunks.contains(ChunkPos.asLong(cx + 1, cz))) graphics.fill(worldMinX + 15, worldMinZ, worldMinX + 16, worldMinZ + 16, outCol);
                    }
                }
            }
        }

        // Extra chunks use a much fainter cyan than the radius chunks.
        int extraFillCol = 0x1000FFFF;
        int extraOutCol = 0x1500FFFF;

        for (RadarMapSyncClient.InterpolatedRadar radarData : RadarMapSyncClient.currentRadars.values()) {
            SyncRadarsPayload.RadarEntry radar = radarData.entry;
            if (!radar.active() || radar.extraChunks() == null || radar.centerPos() == null || radar.centerPos().dimension() != renderedDimension) continue;

            for (ChunkPos cp : radar.extraChunks()) {
                long key = cp.toLong();
                if (renderedChunks.add(key)) {
                    int cx = cp.x;
                    int cz = cp.z;
                    int worldMinX = cx << 4;
                    int worldMinZ = cz << 4;

                    graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 16, extraFillCol);

                    // No edge is drawn where the neighbour is an active extra chunk or an active
                    // radius chunk, so extra chunks join their active area without a seam.
                    if (!activeExtraChunks.contains(ChunkPos.asLong(cx, cz - 1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz - 1))) graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 1, extraOutCol);
                    if (!activeExtraChunks.contains(ChunkPos.asLong(cx, cz + 1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz + 1))) graphics.fill(worldMinX, worldMinZ + 15, worldMinX + 16, worldMinZ + 16, extraOutCol);
                    if (!activeExtraChunks.contains(ChunkPos.asLong(cx - 1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx - 1, cz))) graphics.fill(worldMinX, worldMinZ, worldMinX + 1, worldMinZ + 16, extraOutCol);
                    if (!activeExtraChunks.contains(ChunkPos.asLong(cx + 1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx + 1, cz))) graphics.fill(worldMinX + 15, worldMinZ, worldMinX + 16, worldMinZ + 16, extraOutCol);
                }
            }
        }

        // Gray for radars that are not active.
        int fillColInactive = 0x40AAAAAA;
        int outColInactive = 0x80AAAAAA;

        for (RadarMapSyncClient.InterpolatedRadar radarData : RadarMapSyncClient.currentRadars.values()) {
            SyncRadarsPayload.RadarEntry radar = radarData.entry;
            if (radar.active() || radar.centerPos() == null || radar.centerPos().dimension() != renderedDimension) continue;

            int[] bounds = RadarManager.getRadarBounds(radar.centerPos().pos(), radar.radius());

            for (int cx = bounds[0]; cx <= bounds[1]; cx++) {
                for (int cz = bounds[2]; cz <= bounds[3]; cz++) {
                    long key = ChunkPos.asLong(cx, cz);
                    if (renderedChunks.add(key)) {
                        int worldMinX = cx << 4;
                        int worldMinZ = cz << 4;

                        graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 16, fillColInactive);

                        // An edge is suppressed by an inactive radius, an active radius or an
                        // active extra neighbour; inactive extra chunks are not consulted here.
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx, cz - 1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz - 1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz - 1))) graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 1, outColInactive);
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx, cz + 1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz + 1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz + 1))) graphics.fill(worldMinX, worldMinZ + 15, worldMinX + 16, worldMinZ + 16, outColInactive);
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx - 1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx - 1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx - 1, cz))) graphics.fill(worldMinX, worldMinZ, worldMinX + 1, worldMinZ + 16, outColInactive);
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx + 1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx + 1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx + 1, cz))) graphics.fill(worldMinX + 15, worldMinZ, worldMinX + 16, worldMinZ + 16, outColInactive);
                    }
                }
            }
        }

        for (RadarMapSyncClient.InterpolatedRadar radarData : RadarMapSyncClient.currentRadars.values()) {
            SyncRadarsPayload.RadarEntry radar = radarData.entry;
            if (radar.active() || radar.extraChunks() == null || radar.centerPos() == null || radar.centerPos().dimension() != renderedDimension) continue;

            for (ChunkPos cp : radar.extraChunks()) {
                long key = cp.toLong();
                if (renderedChunks.add(key)) {
                    int cx = cp.x;
                    int cz = cp.z;
                    int worldMinX = cx << 4;
                    int worldMinZ = cz << 4;

                    graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 16, fillColInactive);

                    // Here all four sets are checked, so any covered neighbour suppresses the
                    // edge.
                    if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx, cz - 1)) && !inactiveChunks.contains(ChunkPos.asLong(cx, cz - 1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz - 1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz - 1))) graphics.fill(worldMinX, worldMinZ, worldMinX + 16, worldMinZ + 1, outColInactive);
                    if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx, cz + 1)) && !inactiveChunks.contains(ChunkPos.asLong(cx, cz + 1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz + 1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz + 1))) graphics.fill(worldMinX, worldMinZ + 15, worldMinX + 16, worldMinZ + 16, outColInactive);
                    if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx - 1, cz)) && !inactiveChunks.contains(ChunkPos.asLong(cx - 1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx - 1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx - 1, cz))) graphics.fill(worldMinX, worldMinZ, worldMinX + 1, worldMinZ + 16, outColInactive);
                    if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx + 1, cz)) && !inactiveChunks.contains(ChunkPos.asLong(cx + 1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx + 1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx + 1, cz))) graphics.fill(worldMinX + 15, worldMinZ, worldMinX + 16, worldMinZ + 16, outColInactive);
                }
            }
        }

        // Interpolation progress between the last two received radar positions
        double timePassed = RadarMapSyncClient.getRenderTime() - RadarMapSyncClient.lastPacketTime;
        // Example: 2.5 units of getRenderTime since the last packet gives 0.5. Anything past 5
        // clamps to 1, which keeps the icon at its newest position.
        double lerpTime = Mth.clamp(timePassed / 5.0, 0.0, 1.0);

        float iconScale = 0.65F;
        boolean tooltipDrawn = false;
        // Cleared every frame so the name disappears as soon as the cursor leaves an icon.
        hoveredRadar = null;

        for (RadarMapSyncClient.InterpolatedRadar radarData : RadarMapSyncClient.currentRadars.values()) {
            SyncRadarsPayload.RadarEntry radar = radarData.entry;
            // Icons are drawn for inactive radars as well.
            if (radar.centerPos() == null || radar.centerPos().dimension() != renderedDimension) continue;

            double worldX = radarData.getLerpedX(lerpTime);
            double worldZ = radarData.getLerpedZ(lerpTime);

            pose.pushPose();

            // Z 100 lifts the icon above the fills. Dividing by finalScale cancels the map zoom,
            // so the 16-unit item always appears about 10.4 GUI units wide (16 * 0.65). The -8
            // offset centers it on the radar.
            pose.translate(worldX, worldZ, 100.0D);
            pose.scale(iconScale / (float) finalScale, iconScale / (float) finalScale, 1.0F);
            graphics.renderItem(RADAR_STACK, -8, -8);

            pose.popPose();

            // The same transform as the pose, computed by hand, because mouse coordinates are in
            // plain GUI units.
            double rScreenX = screen.width / 2.0F + (worldX - camX) * finalScale;
            double rScreenY = screen.height / 2.0F + (worldZ - camZ) * finalScale;

            // Half the drawn icon size, 8 * 0.65 = 5.2, giving a square hit box.
            float hitRange = 8.0F * iconScale;
            // When icons overlap, the first one in the map's iteration order wins; later matches
            // are ignored.
            if (!tooltipDrawn && mX >= rScreenX - hitRange && mX <= rScreenX + hitRange &&
                    mY >= rScreenY - hitRange && mY <= rScreenY + hitRange) {
                hoveredRadar = radarData;
                hoverScreenX = rScreenX;
                hoverScreenY = rScreenY;
                tooltipDrawn = true;
            }
        }

        // Matches the pushPose before the chunk passes.
        pose.popPose();
    }

    public static void onRenderTooltip(GuiGraphics graphics, int mX, int mY) {
        if (hoveredRadar != null) {
            Minecraft mc = Minecraft.getInstance();

            // Null or empty names fall back to "Radar".
            String displayName = hoveredRadar.entry.name() != null && !hoveredRadar.entry.name().isEmpty() ? hoveredRadar.entry.name() : "Radar";
            Component nameComp = Component.literal(displayName);

            float iconScale = 0.65F;
            float textScale = 0.85F;

            PoseStack pose = graphics.pose();
            pose.pushPose();

            // Places the text 5.2 units above the icon's top plus 10 more. Z 1000 keeps it above
            // the icons drawn at 100, and the 0.85 scale shrinks it around that point.
            pose.translate((float) hoverScreenX, (float) (hoverScreenY - 8.0F * iconScale - 10.0), 1000.0F);
            pose.scale(textScale, textScale, 1.0F);

            // drawCenteredString centers the text horizontally on x 0, which is the icon's screen
            // x after the translate.
            graphics.drawCenteredString(mc.font, nameComp, 0, 0, 0xFFFF55);

            pose.popPose();
        }
    }

    /**
     * Returns false when no screen is open, and true only for GuiMap instances.
     */
    public static boolean isMapOpen(Screen screen) {
        if (screen == null) return false;
        return GuiMap.class.isInstance(screen);
    }
}
