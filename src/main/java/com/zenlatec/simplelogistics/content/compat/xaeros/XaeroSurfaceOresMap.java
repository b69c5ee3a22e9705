/*
 * Draws surface-ore vein highlights, tooltips and icons on top of Xaero's fullscreen world map.
 * Each frame, onRender works out which chunks are visible from the map camera and scale, tells
 * XaeroOreMapSyncClient when that rectangle changes, and at most once per second starts a
 * background pass. That pass merges cached vein blocks of one ore type into 8-connected groups and
 * computes their outline edges. The results are swapped into static caches on the client thread.
 * onRender then finds the vein under the cursor and stores it for onRenderTooltip, which reads the
 * same caches.
 */
package com.zenlatec.simplelogistics.content.compat.xaeros;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;
import com.zenlatec.simplelogistics.core.mixin.compat.xaeros.XaeroFullscreenMapAccessor;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * All state is static, so every map screen on the client shares one cache, one hover result and
 * one in-flight recalculation flag.
 */
@OnlyIn(Dist.CLIENT)
public class XaeroSurfaceOresMap {

    /**
     * One exposed edge of block (px, pz). Side 0 is west (x-1), 1 is east (x+1), 2 is north (z-1)
     * and 3 is south (z+1). recalculateVeinsAsync emits these values and renderVein's switch
     * decodes them.
     */
    protected record OutlineSegment(int px, int pz, int side) {}

    /**
     * One connected group of same-type blocks, flattened to y=0. totalAmount sums each distinct
     * source record once. The center is the plain mean of the block coordinates, that is, of their
     * minimum corners rather than their middles.
     */
    public static class MergedVein {
        public final String oreType;
        public final int totalAmount;
        public final List<BlockPos> positions;
        public final List<OutlineSegment> outlines;
        public final double centerX;
        public final double centerZ;

        public MergedVein(String oreType, int totalAmount, List<BlockPos> positions, List<OutlineSegment> outlines, double centerX, double centerZ) {
            this.oreType = oreType;
            this.totalAmount = totalAmount;
            this.positions = positions;
            this.outlines = outlines;
            this.centerX = centerX;
            this.centerZ = centerZ;
        }
    }

    /**
     * Replaced as a whole on the client thread after each successful pass. Shift-mode drawing in
     * onRenderTooltip iterates it.
     */
    private static final List<MergedVein> cachedAllVeins = new ArrayList<>();
    /**
     * Keys always have y=0, so every lookup must build its BlockPos with y=0 or it will miss.
     */
    private static final Map<BlockPos, MergedVein> cachedBlockToVein = new HashMap<>();
    /**
     * Written by each onRender call and read by onRenderTooltip; it can still point at a vein from
     * the previous pass until the next onRender.
     */
    private static MergedVein cachedHoveredVein = null;
    /**
     * Holds the time in milliseconds when a recalculation was last requested. It is stamped even
     * when the request is dropped because a pass is already running.
     */
    private static long lastCacheUpdate = 0;

    /**
     * Starts true so that the first frame with the map open computes veins. Only a successful swap
     * clears it.
     */
    private static boolean isDataDirty = true;
    private static boolean isRecalculating = false;

    /**
     * Extreme sentinels ensure the first frame always counts as a change of bounds.
     */
    private static int lastMinChunkX = Integer.MAX_VALUE;
    private static int lastMaxChunkX = Integer.MIN_VALUE;
    private static int lastMinChunkZ = Integer.MAX_VALUE;
    private static int lastMaxChunkZ = Integer.MIN_VALUE;

    /**
     * Forces the next throttled frame to recompute even when the visible chunks stay the same.
     */
    public static void markDataDirty() { isDataDirty = true; }

    public static void onRender(GuiGraphics graphics, Screen screen, int mX, int mY, float pt) {
        if (!XaeroRadarMap.isMapOpen(screen)) return;
        XaeroFullscreenMapAccessor accessor = (XaeroFullscreenMapAccessor) screen;
        double camX = accessor.simplelogistics$getCameraX();
        double camZ = accessor.simplelogistics$getCameraZ();
        double mapScale = accessor.simplelogistics$getScale();
        ResourceKey<Level> renderedDimension = accessor.simplelogistics$getMapProcessor().getMapWorld().getCurrentDimension().getDimId();

        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();
        // finalScale converts map scale into GUI pixels per block. For example, mapScale 4,
        // guiScale 2 and interfaceScale 1 give 2 GUI pixels per block.
        double guiScale = (double) window.getScreenWidth() / window.getGuiScaledWidth();
        double interfaceScale = (double) window.getWidth() / window.getScreenWidth();
        double finalScale = mapScale / guiScale / interfaceScale;

        // Cálculo de Bounding Box da Câmera
        double blocksWidth = mc.getWindow().getGuiScaledWidth() / finalScale;
        // Converts the GUI size into blocks. For example, 480 GUI pixels at finalScale 2 span 240
        // blocks, so camX 100 gives minX -20 and maxX 220.
        double blocksHeight = mc.getWindow().getGuiScaledHeight() / finalScale;
        int minX = (int) Math.floor(camX - blocksWidth / 2.0);
        int maxX = (int) Math.ceil(camX + blocksWidth / 2.0);
        int minZ = (int) Math.floor(camZ - blocksHeight / 2.0);
        int maxZ = (int) Math.ceil(camZ + blocksHeight / 2.0);

        // An arithmetic shift by 4 is floor division by 16, so negative coordinates stay correct:
        // -20 >> 4 is -2 and 220 >> 4 is 13.
        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;

        // Comparing chunk bounds instead of block bounds means panning inside a chunk sends no
        // update.
        boolean boundsChanged = minChunkX != lastMinChunkX || maxChunkX != lastMaxChunkX || minChunkZ != lastMinChunkZ || maxChunkZ != lastMaxChunkZ;
        if (boundsChanged) {
            lastMinChunkX = minChunkX;
            lastMaxChunkX = maxChunkX;
            lastMinChunkZ = minChunkZ;
            lastMaxChunkZ = maxChunkZ;
            // Avisa que a área visível mudou
            XaeroOreMapSyncClient.updateVisibleBounds(renderedDimension, minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }

        // Runs every frame while the map is open, whether or not the bounds changed.
        XaeroOreMapSyncClient.processChunkScanning();

        long currentTime = System.currentTimeMillis();
        // Throttle rule: a pass starts only when the bounds changed or data is dirty, and more
        // than 1000 ms have passed since the last request.
        if ((boundsChanged || isDataDirty) && (currentTime - lastCacheUpdate > 1000)) {
            // Recalcula os veios dos chunks visíveis, no máximo uma vez por segundo
            recalculateVeinsAsync(renderedDimension, lastMinChunkX, lastMaxChunkX, lastMinChunkZ, lastMaxChunkZ);
            lastCacheUpdate = currentTime;
        }

        // Inverse of the pose transform below. For example, mX 300 on a 480-wide screen at
        // finalScale 2 lands 30 blocks east of camX.
        double mouseWorldX = camX + ((double) mX - (double) screen.width / 2.0D) / finalScale;
        double mouseWorldZ = camZ + ((double) mY - (double) screen.height / 2.0D) / finalScale;
        // floor rather than a cast, so -0.5 maps to block -1 instead of 0.
        int mBlockX = (int) Math.floor(mouseWorldX);
        int mBlockZ = (int) Math.floor(mouseWorldZ);

        BlockPos hoveredPos = new BlockPos(mBlockX, 0, mBlockZ);
        MergedVein hoveredVein = cachedBlockToVein.get(hoveredPos);
        // Fallback search of the 3x3 neighbourhood, scanning dx then dz from -1 to 1; the first
        // hit wins. A cursor within one block of a vein edge still selects that vein.
        if (hoveredVein == null) {
            for(int dx = -1; dx <= 1; dx++) {
                for(int dz = -1; dz <= 1; dz++) {
                    BlockPos checkPos = new BlockPos(mBlockX + dx, 0, mBlockZ + dz);
                    if (cachedBlockToVein.containsKey(checkPos)) {
                        hoveredVein = cachedBlockToVein.get(checkPos);
                        break;
                    }
                }
                if(hoveredVein != null) break;
            }
        }
        cachedHoveredVein = hoveredVein;

        if (cachedHoveredVein != null) {
            PoseStack pose = graphics.pose();
            pose.pushPose();
            // Maps world block coordinates to GUI pixels: move to the screen centre, scale by
            // blocks-to-pixels, then shift by the camera. renderVein can therefore draw in block
            // units.
            pose.translate((float) screen.width / 2.0F, (float) screen.height / 2.0F, 0.0F);
            pose.scale((float) finalScale, (float) finalScale, 1.0F);
            pose.translate(-camX, -camZ, 0.0D);
            renderVein(graphics, cachedHoveredVein);
            pose.popPose();
        }
    }

    /**
     * The bounds are inclusive chunk coordinates.
     */
    private static void recalculateVeinsAsync(ResourceKey<Level> renderedDimension, int minX, int maxX, int minZ, int maxZ) {
        // Only one pass runs at a time. A request made while one is running is dropped, not
        // queued.
        if (isRecalculating) return;
        isRecalculating = true;

        // The grouping work runs off the client thread. Results only reach the shared caches
        // through Minecraft.execute below.
        CompletableFuture.runAsync(() -> {
            try {
                Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> dimCache = XaeroOreMapSyncClient.ORE_CACHE.get(renderedDimension);
                // No data: the caches stay as they are and isDataDirty stays true, so a later
                // throttled frame tries again.
                if (dimCache == null || dimCache.isEmpty()) { isRecalculating = false; return; }

                List<MergedVein> tempAllVeins = new ArrayList<>();
                Map<BlockPos, MergedVein> tempBlockToVein = new HashMap<>();

                Map<BlockPos, AbstractRadarScreen.VeinDataRecord> rawBlocks = new HashMap<>();

                // Reúne os blocos dos chunks visíveis
                for (Map.Entry<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> entry : dimCache.entrySet()) {
                    ChunkPos cp = entry.getKey();
                    if (cp.x >= minX && cp.x <= maxX && cp.z >= minZ && cp.z <= maxZ) {
                        for (AbstractRadarScreen.VeinDataRecord vein : entry.getValue()) {
                            for (BlockPos p : vein.positions()) {
                                // Flattening to y=0 collapses a column into one key. When several
                                // records cover the same column, the record put last wins.
                                rawBlocks.put(new BlockPos(p.getX(), 0, p.getZ()), vein);
                            }
                        }
                    }
                }

                Set<BlockPos> visited = new HashSet<>();
                // Eight neighbours, so blocks touching only at a corner still join one group.
                int[][] directions = {
                        {-1, -1}, {0, -1}, {1, -1},
                        {-1, 0},           {1, 0},
                        {-1, 1},  {0, 1},  {1, 1}
                };

                // Agrupa usando BFS (Busca em Largura) somente com os blocos visíveis na memória
                for (Map.Entry<BlockPos, AbstractRadarScreen.VeinDataRecord> entry : rawBlocks.entrySet()) {
                    BlockPos startPos = entry.getKey();
                    // Skipping visited blocks puts each block in exactly one group.
                    if (visited.contains(startPos)) continue;

                    // The seed block fixes the group's ore type; only neighbours with an equal
                    // oreType are added.
                    String type = entry.getValue().oreType();
                    List<BlockPos> groupPositions = new ArrayList<>();
                    // A set, so each record adds its amount once however many of its blocks are in
                    // the group. For example, record A (50) with three blocks plus adjacent record
                    // B (30) gives 80.
                    Set<AbstractRadarScreen.VeinDataRecord> touchedVeins = new HashSet<>();
                    double sumX = 0; double sumZ = 0;

                    Queue<BlockPos> queue = new LinkedList<>();
                    queue.add(startPos);
                    // Blocks are marked visited when enqueued, not when polled, so no block is
                    // queued twice.
                    visited.add(startPos);

                    while (!queue.isEmpty()) {
                        BlockPos current = queue.poll();
                        groupPositions.add(current);
                        touchedVeins.add(rawBlocks.get(current));
                        sumX += current.getX(); sumZ += current.getZ();

                        for (int[] dir : directions) {
                            BlockPos neighbor = new BlockPos(current.getX() + dir[0], 0, current.getZ() + dir[1]);
                            if (!visited.contains(neighbor)) {
                                AbstractRadarScreen.VeinDataRecord neighborVein = rawBlocks.get(neighbor);
                                // Conecta se o tipo de minério for o mesmo
                                if (neighborVein != null && type.equals(neighborVein.oreType())) {
                                    visited.add(neighbor);
                                    queue.add(neighbor);
                                }
                            }
                        }
                    }

                    int totalAmount = 0;
                    for (AbstractRadarScreen.VeinDataRecord v : touchedVeins) totalAmount += v.totalAmount();

                    // Gera a malha do contorno visual do polígono
                    Set<Long> pos2D = new HashSet<>();
                    // Packs x into the high 32 bits and z into the low 32 bits. The mask stops a
                    // negative z from sign-extending over x; without it, z=-1 would turn every x
                    // bit to one.
                    for (BlockPos p : groupPositions) pos2D.add(((long) p.getX() << 32) | (p.getZ() & 0xFFFFFFFFL));

                    List<OutlineSegment> outlines = new ArrayList<>();
                    // Edges use only the four side neighbours, unlike the 8-way grouping. A lone
                    // block yields four segments, and two blocks side by side east-west yield six.
                    for (BlockPos pos : groupPositions) {
                        long west  = (((long) (pos.getX() - 1)) << 32) | (pos.getZ() & 0xFFFFFFFFL);
                        long east  = (((long) (pos.getX() + 1)) << 32) | (pos.getZ() & 0xFFFFFFFFL);
                        long north = (((long) pos.getX()) << 32) | ((pos.getZ() - 1) & 0xFFFFFFFFL);
                        long south = (((long) pos.getX()) << 32) | ((pos.getZ() + 1) & 0xFFFFFFFFL);

                        if (!pos2D.contains(west))  outlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 0));
                        if (!pos2D.contains(east))  outlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 1));
                        if (!pos2D.contains(north)) outlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 2));
                        if (!pos2D.contains(south)) outlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 3));
                    }

                    // groupPositions always holds at least the seed block, so the division cannot
                    // be by zero.
                    MergedVein merged = new MergedVein(type, totalAmount, groupPositions, outlines, sumX / groupPositions.size(), sumZ / groupPositions.size());
                    tempAllVeins.add(merged);
                    for (BlockPos p : groupPositions) tempBlockToVein.put(p, merged);
                }

                // Clearing and refilling happens on the client thread, the same thread on which
                // onRender and onRenderTooltip read these caches.
                Minecraft.getInstance().execute(() -> {
                    cachedAllVeins.clear(); cachedAllVeins.addAll(tempAllVeins);
                    cachedBlockToVein.clear(); cachedBlockToVein.putAll(tempBlockToVein);
                    isDataDirty = false;
                    isRecalculating = false;
                });

            } catch (Exception e) {
                // On failure the old cache stays and isDataDirty is set, so the next throttled
                // frame tries again.
                LogUtils.getLogger().error("Failed to recalculate surface ore veins", e);
                Minecraft.getInstance().execute(() -> {
                    isDataDirty = true;
                    isRecalculating = false;
                });
            }
        });
    }

    /**
     * Draws in world block units and relies on the caller's pose to map them to the screen. The
     * fill keeps the ore's RGB with alpha 0xAA.
     */
    private static void renderVein(GuiGraphics graphics, MergedVein vein) {
        SurfaceOreType type = SurfaceOreType.fromId(vein.oreType);
        int overlayColor = 0xAA000000 | (type.getColor() & 0xFFFFFF);
        int outlineColor = 0xFFFFFFFF;
        // Thickness is in blocks, so the outline width scales with map zoom.
        float outlineThick = 1.0f;

        for (BlockPos pos : vein.positions) {
            fillFloat(graphics, pos.getX(), pos.getZ(), 1.0f, 1.0f, overlayColor);
        }

        for (OutlineSegment segment : vein.outlines) {
            float blockX = segment.px();
            float blockY = segment.pz();
            switch (segment.side()) {
                // Each case draws a strip just outside the block face, so the outline surrounds
                // the vein without covering its blocks.
                case 0 -> fillFloat(graphics, blockX - outlineThick, blockY, outlineThick, 1.0f, outlineColor);
                case 1 -> fillFloat(graphics, blockX + 1.0f, blockY, outlineThick, 1.0f, outlineColor);
                case 2 -> fillFloat(graphics, blockX, blockY - outlineThick, 1.0f, outlineThick, outlineColor);
                case 3 -> fillFloat(graphics, blockX, blockY + 1.0f, 1.0f, outlineThick, outlineColor);
            }
        }
    }

    /**
     * GuiGraphics.fill takes integer coordinates. Drawing a unit square under a translate and
     * scale lets positions and sizes be fractional.
     */
    private static void fillFloat(GuiGraphics gui, float x, float y, float w, float h, int color) {
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0);
        gui.pose().scale(w, h, 1.0f);
        gui.fill(0, 0, 1, 1, color);
        gui.pose().popPose();
    }

    /**
     * Without Shift, only the hovered vein gets a tooltip. With Shift, every cached vein whose
     * center is on screen gets an icon, and the hovered one gets its tooltip instead.
     */
    public static void onRenderTooltip(GuiGraphics gui, int mX, int mY, int screenW, int screenH) {
        boolean shiftDown = Screen.hasShiftDown();
        if (!shiftDown) {
            if (cachedHoveredVein != null) drawVeinTooltip(gui, cachedHoveredVein, (float) mX + 4.0F, (float) mY - 4.0F, screenW, screenH, true);
        } else {
            Screen screen = Minecraft.getInstance().screen;
            // The pattern match checks the type and casts in one step; any other screen ends the
            // call.
            if (!(screen instanceof XaeroFullscreenMapAccessor accessor)) return;
            double camX = accessor.simplelogistics$getCameraX();
            double camZ = accessor.simplelogistics$getCameraZ();
            double mapScale = accessor.simplelogistics$getScale();

            Window window = Minecraft.getInstance().getWindow();
            double guiScale = (double) window.getScreenWidth() / window.getGuiScaledWidth();
            double interfaceScale = (double) window.getWidth() / window.getScreenWidth();
            // Same scale derivation as onRender; the two must agree or the icons drift from the
            // highlights.
            double finalScale = mapScale / guiScale / interfaceScale;

            for (MergedVein vein : cachedAllVeins) {
                if (vein == cachedHoveredVein) drawVeinTooltip(gui, vein, (float) mX + 4.0F, (float) mY - 4.0F, screenW, screenH, true);
                else {
                    // World-to-screen mapping. For example, a center 10 blocks east of the camera
                    // at finalScale 2 sits 20 pixels right of screen center.
                    double rScreenX = screenW / 2.0 + (vein.centerX - camX) * finalScale;
                    double rScreenY = screenH / 2.0 + (vein.centerZ - camZ) * finalScale;
                    // Skips veins whose center is off screen; a center exactly on an edge is still
                    // drawn.
                    if (rScreenX < 0 || rScreenX > screenW || rScreenY < 0 || rScreenY > screenH) continue;
                    drawVeinIcon(gui, vein, (float) rScreenX, (float) rScreenY);
                }
            }
        }
    }

    /**
     * Z 1000 lifts the icon above the map. Scaling by 0.65 and drawing the 16-pixel item at -8,-8
     * centres it on the point.
     */
    private static void drawVeinIcon(GuiGraphics gui, MergedVein vein, float renderX, float renderY) {
        SurfaceOreType type = SurfaceOreType.fromId(vein.oreType);
        ItemStack icon = type.getDrop();
        float scale = 0.65F;
        gui.pose().pushPose();
        gui.pose().translate(renderX, renderY, 1000.0F);
        gui.pose().scale(scale, scale, 1.0F);
        gui.renderItem(icon, -8, -8);
        gui.pose().popPose();
    }

    /**
     * Layout is in unscaled units: 24 pixels for the icon and padding plus the text width, by 18
     * tall, all then scaled by 0.6. For example, text 40 wide gives a box 64 wide, about 38.4
     * pixels on screen.
     */
    private static void drawVeinTooltip(GuiGraphics gui, MergedVein vein, float renderX, float renderY, int screenW, int screenH, boolean clampToBounds) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        SurfaceOreType type = SurfaceOreType.fromId(vein.oreType);
        ItemStack icon = type.getDrop();
        Component labelComp = Component.translatable("gui.simplelogistics.amount");
        // §a turns the amount green.
        String text = labelComp.getString() + ": §a" + vein.totalAmount;
        int textWidth = font.width(text);
        int tooltipWidth = textWidth + 24;
        int tooltipHeight = 18;
        float scale = 0.6F;
        float scaledWidth = tooltipWidth * scale;
        float scaledHeight = tooltipHeight * scale;

        if (clampToBounds) {
            // When clamping, the box flips left of the cursor if it would pass the right edge. It
            // sits above the cursor unless that would pass the top, in which case it goes below.
            if (renderX + scaledWidth > screenW) renderX -= (scaledWidth + 8.0F);
            if (renderY - scaledHeight < 0) renderY += (scaledHeight + 8.0F);
            else renderY -= scaledHeight;
        }

        gui.pose().pushPose();
        gui.pose().translate(renderX, renderY, 1000.0F);
        gui.pose().scale(scale, scale, 1.0F);
        // A translucent background, then four 1-pixel fills form the border.
        gui.fill(0, 0, tooltipWidth, tooltipHeight, 0xDD100010);
        gui.fill(0, 0, tooltipWidth, 1, 0xFF35006D);
        gui.fill(0, tooltipHeight - 1, tooltipWidth, tooltipHeight, 0xFF35006D);
        gui.fill(0, 0, 1, tooltipHeight, 0xFF35006D);
        gui.fill(tooltipWidth - 1, 0, tooltipWidth, tooltipHeight, 0xFF35006D);
        gui.pose().pushPose();
        // The icon is shrunk to about 13.6 pixels so it fits the 18-pixel height; the text starts
        // at x=18, just right of it.
        gui.pose().translate(2.0F, 3.0F, 0.0F);
        gui.pose().scale(0.85F, 0.85F, 1.0F);
        gui.renderItem(icon, 0, 0);
        gui.pose().popPose();
        gui.drawString(font, text, 18, 5, 0xFFFFFF);
        gui.pose().popPose();
    }
}
