/*
 * Client-side base screen for radar GUIs that draws a pannable, zoomable top-down map and the
 * radar control panel: terrain chunks, radar coverage zones, other radars, and the ore vein under
 * the cursor. Terrain textures come from a MapProcessor. Missing chunks are requested from the
 * server with RequestMapChunkPayload at a throttled rate, and replies arrive through
 * receiveMapChunk, which also stores each chunk's vein list in chunkVeins. rebuildChunkCaches
 * fills the coverage sets that renderMapArea reads, so it has to run with current radar entries
 * before the map is drawn. Moving the cursor over the map rebuilds the merged-vein and outline
 * caches used by the overlay and tooltip. Every change to a radar leaves through the abstract
 * sendRadarUpdate.
 */
package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.RequestMapChunkPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.client.MapProcessor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds the map view state (pan and zoom) and the coverage, request and vein caches shared by the
 * render and input methods below. Subclasses pass in panel origins and radar data and implement
 * sendRadarUpdate.
 */
public abstract class AbstractRadarScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {

    // --- ASSETS---
    protected static final ResourceLocation SWITCH_ON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/switch_on.png");
    protected static final ResourceLocation SWITCH_OFF = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/switch_off.png");
    protected static final ResourceLocation GREEN_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/green_icon.png");
    protected static final ResourceLocation RED_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/red_icon.png");
    protected static final ResourceLocation YELLOW_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/yellow_icon.png");
    /**
     * Built once when the class loads from the registered radar block, so ModBlocks.RADAR must
     * already be registered by then.
     */
    protected static final ItemStack RADAR_STACK = new ItemStack(ModBlocks.RADAR.get().asItem());

    // --- LAYOUT---
    protected static final int MAP_X = 69, MAP_Y = 47;
    /**
     * The map viewport is 128x128 GUI pixels, offset from the panel origin by MAP_X/MAP_Y. At zoom
     * 1, one block covers one pixel.
     */
    protected static final int MAP_W = 128, MAP_H = 128;

    protected static final int ICON_X = 8, ICON_Y = 7, ICON_SIZE = 9;
    protected static final int PREVIEW_X = 34, PREVIEW_Y = 73;

    protected static final int LABEL_X = 9, LABEL_Y = 99;
    protected static final int MINUS_X = 9, MINUS_Y = 112;
    protected static final int RBTN_W = 14, RBTN_H = 14;
    protected static final int PLUS_X = 45, PLUS_Y = 112;
    /**
     * Puts the radius value cell just right of the minus button (x 9, width 14). The text is
     * centred at VAL_X + 7 = 34, midway between the minus button's right edge at 23 and the plus
     * button at 45.
     */
    protected static final int VAL_X = 9+18, VAL_Y = 112;

    protected static final int SWITCH_X = 166, SWITCH_Y = 23;
    protected static final int SW_W = 32, SW_H = 16;

    /**
     * Offsets from the panel origin, placing the status text to the right of the 9-pixel status
     * icon at x 8.
     */
    protected static final int STATUS_TEXT_X_OFF = 20, STATUS_TEXT_Y_OFF = 8;

    /**
     * Plain RGB values without an alpha byte, used as drawString colours.
     */
    protected static final int COLOR_WORKING = 0x55FF55;
    protected static final int COLOR_STOPPED = 0xFF5555;
    protected static final int COLOR_LABEL = 0x404040;

    protected static final int NAME_X = 14, NAME_Y = 30;
    protected static final int NAME_W = 138, NAME_H = 12;

    // --- STATE ---
    protected final Map<ChunkPos, Long> requestedChunks = new ConcurrentHashMap<>();
    /**
     * Chunk keys in ChunkPos.asLong form. Chunks in range of a radar that is active and not
     * suspended go into activeChunks; all other radars' chunks go into inactiveChunks.
     */
    protected final Set<Long> activeChunks = new HashSet<>();
    protected final Set<Long> inactiveChunks = new HashSet<>();
    /**
     * Terrain is drawn, and requested, only for chunks in this set.
     */
    protected final Set<Long> visibleChunks = new HashSet<>();
    /**
     * Chunks listed in a radar's extraChunks, split by the same active-and-not-suspended test as
     * the main coverage sets.
     */
    protected final Set<Long> activeExtraChunks = new HashSet<>();
    protected final Set<Long> inactiveExtraChunks = new HashSet<>();
    /**
     * The pan values are a screen-pixel offset of the radar centre from the map centre. zoom is
     * screen pixels per block, kept within 0.5 to 5.0 by mouseScrolled.
     */
    protected double mapPanX = 0.0, mapPanY = 0.0, zoom = 2.0;
    /**
     * Set when a click lands inside the map area.
     */
    protected boolean isDragging = false;
    protected MapProcessor mapProcessor;
    protected EditBox nameField;
    /**
     * Set by Backspace or Delete in handleNameFieldKey. While it is true, pressing Enter sends the
     * name.
     */
    protected boolean nameModified = false;
    protected boolean lastFocus = false;
    protected ButtonWidget btnMinus, btnPlus;
    /**
     * Both values are copied from the synced radar each frame by renderRadarControls, so the
     * radius button callbacks always start from the latest values.
     */
    protected int currentRadius = 0;
    protected boolean currentActive = false;
    /**
     * Zero means no chunk is currently being waited on. Otherwise it holds the time the current
     * wait began.
     */
    protected long chunkWaitStartTime = 0;
    /**
     * Block column under the cursor, always with Y 0. Null forces the next hover to recompute.
     */
    protected BlockPos lastHoveredPos = null;
    /**
     * The merged vein under the cursor, or null when the cursor is not on any known vein.
     */
    public VeinDataRecord cachedVeinData = null;

    /**
     * positions may span several Y levels, and totalAmount is the record's own ore count.
     */
    public record VeinDataRecord(String oreType, int totalAmount, List<BlockPos> positions) {}

    // Caches
    protected final Map<ChunkPos, List<VeinDataRecord>> chunkVeins = new ConcurrentHashMap<>();

    // Performance Cache for Rendering
    // Stores the perimeter edges of the hovered vein to render borders efficiently
    protected record OutlineSegment(int px, int pz, int side) {} // 0=Left, 1=Right, 2=Top, 3=Bottom
    /**
     * One entry per exposed edge of each block in cachedVeinData. It is rebuilt whenever that
     * field is.
     */
    protected final List<OutlineSegment> cachedOutlines = new ArrayList<>();

    public AbstractRadarScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // The minus button clamps to at least 1 and the plus button to at most 9, matching the
        // enable checks in renderRadarControls. Their positions are placeholders until
        // renderRadarControls places them each frame, and a missing name field sends an empty
        // name.
        btnMinus = new ButtonWidget(0, 0, RBTN_W, RBTN_H, ButtonColor.GREEN, ButtonIcon.SUBSTRACT, Component.empty(), btn -> sendRadarUpdate(currentActive, Math.max(1, currentRadius - 1), nameField != null ? nameField.getValue() : ""));
        btnPlus = new ButtonWidget(0, 0, RBTN_W, RBTN_H, ButtonColor.GREEN, ButtonIcon.ADD, Component.empty(), btn -> sendRadarUpdate(currentActive, Math.min(9, currentRadius + 1), nameField != null ? nameField.getValue() : ""));
        this.addRenderableWidget(btnMinus);
        this.addRenderableWidget(btnPlus);
    }

    /**
     * Topography is passed to the map processor only if one exists, while the veins are always
     * stored. The hover cache is not reset here, so the merged vein picks up the new data only
     * after the cursor moves to another block.
     */
    public void receiveMapChunk(ChunkPos pos, long[] topoData, List<VeinDataRecord> veins) {
        if (this.mapProcessor != null) this.mapProcessor.processRemoteChunk(pos, topoData);
        this.chunkVeins.put(pos, veins);
    }

    /**
     * Replaces the stored veins for one chunk without touching terrain.
     */
    public void receiveVeinDataForChunk(ChunkPos pos, List<VeinDataRecord> veins) {
        this.chunkVeins.put(pos, veins);
    }

    /**
     * Empties all five chunk sets, then rebuilds them from every radar in targetDimension; a null
     * dimension includes all radars. A chunk can end up in both an active and an inactive set when
     * radars overlap, and renderMapArea resolves this by precedence.
     */
    protected void rebuildChunkCaches(List<SyncRadarsPayload.RadarEntry> radars, ResourceKey<Level> targetDimension) {
        activeChunks.clear();
        inactiveChunks.clear();
        this.visibleChunks.clear();
        this.activeExtraChunks.clear();
        this.inactiveExtraChunks.clear();

        if (radars != null) {
            for (SyncRadarsPayload.RadarEntry radar : radars) {
                if (targetDimension != null && !radar.centerPos().dimension().equals(targetDimension)) continue;

                // bounds holds the min X, max X, min Z and max Z chunk coordinates, and the loops
                // below treat all four as inclusive.
                int[] bounds = RadarManager.getRadarBounds(radar.centerPos().pos(), radar.radius());
                // A suspended radar counts as inactive even when it is switched on.
                boolean effectivelyActive = radar.active() && !radar.suspended();

                for (int cx = bounds[0]; cx <= bounds[1]; cx++) {
                    for (int cz = bounds[2]; cz <= bounds[3]; cz++) {
                        long key = ChunkPos.asLong(cx, cz);
                        if (effectivelyActive) activeChunks.add(key);
                        else inactiveChunks.add(key);
                    }
                }

                if (radar.extraChunks() != null) {
                    for (ChunkPos cp : radar.extraChunks()) {
                        long key = cp.toLong();
                        if (effectivelyActive) activeExtraChunks.add(key);
                        else inactiveExtraChunks.add(key);
                        // Extra chunks are always marked visible so their terrain is drawn even
                        // outside the radius around the radar.
                        this.visibleChunks.add(key);
                    }
                }
                // The arithmetic shift floors negative coordinates: block -5 gives chunk -1, and
                // block 31 gives chunk 1.
                int rChunkX = radar.centerPos().pos().getX() >> 4;
                int rChunkZ = radar.centerPos().pos().getZ() >> 4;
                // Terrain stays visible in a 13x13 chunk square centred on the radar's chunk,
                // whatever the radar's radius.
                int visR = 6;
                for (int cx = rChunkX - visR; cx <= rChunkX + visR; cx++) {
                    for (int cz = rChunkZ - visR; cz <= rChunkZ + visR; cz++) {
                        this.visibleChunks.add(ChunkPos.asLong(cx, cz));
                    }
                }
            }
        }
    }

    /**
     * Draws the name right-aligned so its last character ends at x. It looks the UUID up in the
     * connection's player list, falls back to the local player's own name, and otherwise shows
     * "Unknown". It relies on a live connection and player.
     */
    protected void renderOwnerName(GuiGraphics gui, UUID ownerUuid, int x, int y) {
        if (ownerUuid == null) return;
        String ownerName = "Unknown";
        var info = Minecraft.getInstance().getConnection().getPlayerInfo(ownerUuid);
        if (info != null) {
            ownerName = info.getProfile().getName();
        } else if (Minecraft.getInstance().player.getUUID().equals(ownerUuid)) {
            ownerName = Minecraft.getInstance().player.getGameProfile().getName();
        }
        Component ownerComp = Component.literal(ownerName);
        int nameWidth = this.font.width(ownerComp);
        gui.drawString(this.font, ownerComp, x - nameWidth, y, 0x606060, false);
    }

    /**
     * Besides drawing, this stores radius and active for the button callbacks and positions the
     * buttons for this frame. With radius 1 the minus button is disabled; with 9 the plus button
     * is.
     */
    protected void renderRadarControls(GuiGraphics gui, int panelX, int panelY, boolean active, boolean suspended, int radius, BlockEntity previewEntity, float partialTick, int mouseX, int mouseY) {
        this.currentRadius = radius;
        this.currentActive = active;
        this.btnMinus.setPosition(panelX + MINUS_X, panelY + MINUS_Y);
        this.btnPlus.setPosition(panelX + PLUS_X, panelY + PLUS_Y);
        this.btnMinus.active = radius > 1;
        this.btnPlus.active = radius < 9;

        // Suspended takes precedence over active, so a suspended radar shows yellow even when
        // switched on.
        ResourceLocation icon = suspended ? YELLOW_ICON : (active ? GREEN_ICON : RED_ICON);
        gui.blit(icon, panelX + ICON_X, panelY + ICON_Y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        ResourceLocation swTex = active ? SWITCH_ON : SWITCH_OFF;
        gui.blit(swTex, panelX + SWITCH_X, panelY + SWITCH_Y, 0.0F, 0.0F, SW_W, SW_H, SW_W, SW_H);

        Component statusText;
        int statusColor;
        if (suspended) { statusText = Component.translatable("gui.simplelogistics.status.suspended"); statusColor = 0xFFFF55; }
        else if (active) { statusText = Component.translatable("gui.simplelogistics.status.working"); statusColor = COLOR_WORKING; }
        else { statusText = Component.translatable("gui.simplelogistics.status.disabled"); statusColor = COLOR_STOPPED; }
        gui.drawString(this.font, statusText, panelX + STATUS_TEXT_X_OFF, panelY + STATUS_TEXT_Y_OFF, statusColor, false);
        gui.drawString(this.font, Component.translatable("gui.simplelogistics.radius"), panelX + LABEL_X, panelY + LABEL_Y, COLOR_LABEL, false);
        // Centred at VAL_X + 7, the middle of the 14-pixel cell, and 3 pixels down, level with the
        // buttons.
        gui.drawCenteredString(this.font, String.valueOf(radius), panelX + VAL_X + 7, panelY + VAL_Y + 3, 0xFFFFFF);
        // Adds a translucent white tint over the switch while the mouse is on it.
        drawButtonHighlight(gui, mouseX, mouseY, panelX + SWITCH_X, panelY + SWITCH_Y, SW_W, SW_H);

        float previewScale = 18.0F;
        UIUtils.renderBlockEntityPreview(gui, previewEntity, panelX + PREVIEW_X, panelY + PREVIEW_Y, 150.0F, previewScale, 30.0F, 225.0F, -0.5F, -0.5F, -0.5F, partialTick);
    }

    // --- VEIN CALCULATION WITH CACHING ---
    protected void updateOreHoverLogic(int worldX, int worldZ) {
        // Recomputes only when the cursor enters a different block column, so holding still costs
        // nothing. Y is ignored throughout because the map is flat.
        if (lastHoveredPos == null || lastHoveredPos.getX() != worldX || lastHoveredPos.getZ() != worldZ) {
            // 1. Update Position
            lastHoveredPos = new BlockPos(worldX, 0, worldZ);
            // Clearing both caches first means that if no vein is found below, the overlay and
            // tooltip disappear.
            cachedVeinData = null; // Reset cache
            cachedOutlines.clear();

            // 2. Build Spatial Map from the received chunk veins
            Map<BlockPos, VeinDataRecord> blockToVein = new HashMap<>();

            // Rebuilds the lookup from every known vein on each hover move, so the cost grows with
            // all received vein positions. When two records share a column, whichever is iterated
            // last wins.
            for (List<VeinDataRecord> chunkVeinsList : chunkVeins.values()) {
                for (VeinDataRecord vein : chunkVeinsList) {
                    for (BlockPos p : vein.positions()) {
                        // Flatten Y because the map is rendered in 2D
                        BlockPos flatPos = new BlockPos(p.getX(), 0, p.getZ());
                        blockToVein.put(flatPos, vein);
                    }
                }
            }

            // 3. Find Target Vein
            BlockPos targetPos = new BlockPos(worldX, 0, worldZ);
            // Tries the exact column first, then scans the 3x3 ring with dx as the outer loop and
            // stops at the first hit. For example, at (10,10) with veins at (9,11) and (11,9), the
            // scan reaches (9,11) first and picks it.
            VeinDataRecord targetVein = blockToVein.get(targetPos);
            if (targetVein == null) {
                // Check 3x3
                for(int dx = -1; dx <= 1; dx++) {
                    for(int dz = -1; dz <= 1; dz++) {
                        BlockPos checkPos = new BlockPos(worldX + dx, 0, worldZ + dz);
                        if (blockToVein.containsKey(checkPos)) {
                            targetPos = checkPos;
                            targetVein = blockToVein.get(checkPos);
                            break;
                        }
                    }
                    if (targetVein != null) break;
                }
            }

            // 4. BFS / Merging Logic
            if (targetVein != null) {
                // Breadth-first flood fill over columns of the same ore type, starting from the
                // target. It merges across separate records, so neighbouring veins of one type
                // read as one deposit.
                String targetType = targetVein.oreType();
                Set<BlockPos> mergedPositions = new HashSet<>();
                Set<VeinDataRecord> touchedVeins = new HashSet<>();
                Queue<BlockPos> queue = new LinkedList<>();

                queue.add(targetPos);
                mergedPositions.add(targetPos);
                touchedVeins.add(targetVein);

                // Includes the four diagonals, so columns touching only at a corner are still
                // joined.
                int[][] directions = {{-1,-1}, {0,-1}, {1,-1}, {-1,0}, {1,0}, {-1,1}, {0,1}, {1,1}};

                while(!queue.isEmpty()) {
                    BlockPos current = queue.poll();
                    for(int[] dir : directions) {
                        BlockPos neighbor = new BlockPos(current.getX() + dir[0], 0, current.getZ() + dir[1]);
                        VeinDataRecord neighborVein = blockToVein.get(neighbor);

                        // Skipping already merged columns keeps each column queued at most once,
                        // which guarantees the loop ends.
                        if (neighborVein != null && !mergedPositions.contains(neighbor) && targetType.equals(neighborVein.oreType())) {
                            mergedPositions.add(neighbor);
                            touchedVeins.add(neighborVein); // Track that we used this vein
                            queue.add(neighbor);
                        }
                    }
                }

                // Calculate Total Amount from ALL touched veins
                int totalMergedAmount = 0;
                // Each touched record counts once, in full, even if only part of its columns were
                // reached. For example, two adjacent iron records of 40 and 25 give 65.
                for (VeinDataRecord v : touchedVeins) totalMergedAmount += v.totalAmount();

                // Create Cache Record
                // All merged veins share the target type
                cachedVeinData = new VeinDataRecord(targetType, totalMergedAmount, new ArrayList<>(mergedPositions));

                // 5. PRE-CALCULATE OUTLINES
                // Find perimeter of the merged shape
                Set<Long> pos2D = new HashSet<>();
                // Packs X into the high 32 bits and Z into the low 32. Masking Z stops a negative
                // value from sign-extending over X: x = 1, z = -1 gives 0x00000001FFFFFFFF.
                for(BlockPos p : mergedPositions) pos2D.add((long)p.getX() << 32 | (p.getZ() & 0xFFFFFFFFL));

                // The wall test uses only the four straight neighbours, so columns joined just
                // diagonally still get walls between them. A lone column produces all four
                // segments.
                for (BlockPos pos : mergedPositions) {
                    // Check neighbors in 4 directions.
                    // If neighbor is NOT in set, draw wall on that side.
                    // 0: Left (-1, 0), 1: Right (+1, 0), 2: Top (0, -1), 3: Bottom (0, +1)

                    long left = ((long)(pos.getX()-1) << 32) | ((long)pos.getZ() & 0xFFFFFFFFL);
                    long right = ((long)(pos.getX()+1) << 32) | ((long)pos.getZ() & 0xFFFFFFFFL);
                    long top = ((long)pos.getX() << 32) | ((long)(pos.getZ()-1) & 0xFFFFFFFFL);
                    long bottom = ((long)pos.getX() << 32) | ((long)(pos.getZ()+1) & 0xFFFFFFFFL);

                    // Side codes are 0 left (-X), 1 right (+X), 2 top (-Z), 3 bottom (+Z),
                    // matching the switch in renderVeinOverlay.
                    if (!pos2D.contains(left)) cachedOutlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 0));
                    if (!pos2D.contains(right)) cachedOutlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 1));
                    if (!pos2D.contains(top)) cachedOutlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 2));
                    if (!pos2D.contains(bottom)) cachedOutlines.add(new OutlineSegment(pos.getX(), pos.getZ(), 3));
                }
            }
        }
    }

    /**
     * Runs inside the map transform, where one unit is one block and the origin is displayCenter,
     * so positions are plain block offsets.
     */
    protected void renderVeinOverlay(GuiGraphics gui, BlockPos displayCenter) {
        if (cachedVeinData != null) {
            SurfaceOreType type = SurfaceOreType.fromId(cachedVeinData.oreType());
            // Keeps the ore's RGB and forces alpha to 0xAA so the terrain stays faintly visible
            // underneath.
            int overlayColor = 0xAA000000 | (type.getColor() & 0xFFFFFF);
            int outlineColor = 0xFFFFFFFF; // White
            float outlineThick = 1.0f;

            // 1. Draw Fill
            for (BlockPos pos : cachedVeinData.positions()) {
                float blockX = pos.getX() - displayCenter.getX();
                float blockY = pos.getZ() - displayCenter.getZ();
                fillFloat(gui, blockX, blockY, 1f, 1f, overlayColor);
            }

            // 2. Draw Outline (Cached)
            for (OutlineSegment segment : cachedOutlines) {
                float blockX = segment.px() - displayCenter.getX();
                float blockY = segment.pz() - displayCenter.getZ();

                switch (segment.side()) {
                    // Each wall is one block unit thick and lies in the neighbouring cell just
                    // outside the vein, so the fill is never covered by it.
                    case 0 -> fillFloat(gui, blockX - outlineThick, blockY, outlineThick, 1f, outlineColor); // Left
                    case 1 -> fillFloat(gui, blockX + 1f, blockY, outlineThick, 1f, outlineColor); // Right
                    case 2 -> fillFloat(gui, blockX, blockY - outlineThick, 1f, outlineThick, outlineColor); // Top
                    case 3 -> fillFloat(gui, blockX, blockY + 1f, 1f, outlineThick, outlineColor); // Bottom
                }
            }
        }
    }

    /**
     * Draws a small label with the ore's drop icon and the merged amount, scaled to 0.6. It sits
     * above and to the right of the cursor, moves left when it would pass the map's right edge,
     * and moves below when it would pass the top.
     */
    protected void renderVeinTooltip(GuiGraphics gui, double originX, double originY, int screenMapX, int screenMapY) {
        if (cachedVeinData == null) return;

        SurfaceOreType type = SurfaceOreType.fromId(cachedVeinData.oreType());
        ItemStack icon = type.getDrop();

        Component labelComp = Component.translatable("gui.simplelogistics.amount");
        // §a is a Minecraft formatting code that colours the amount green.
        String text = labelComp.getString() + ": §a" + cachedVeinData.totalAmount();

        int textWidth = this.font.width(text);
        // Adds 24 pixels to the text width: 18 to the left of the text, where the icon sits, plus
        // margin on the right.
        int tooltipWidth = textWidth + 24;
        int tooltipHeight = 18;

        float scale = 0.6f;
        float scaledTooltipWidth = tooltipWidth * scale;
        float scaledTooltipHeight = tooltipHeight * scale;

        float offset = 2.0f;
        float renderX = (float)originX + offset;
        float renderY = (float)originY - scaledTooltipHeight;

        // Example: with the map from 100 to 228, a 60-pixel text gives width 84, scaled to 50.4.
        // At originX 200, renderX 202 would end at 252.4, so it moves to 200 - 2 - 50.4 = 147.6.
        if (renderX + scaledTooltipWidth > screenMapX + MAP_W) {
            renderX = (float)originX - offset - scaledTooltipWidth;
        } else if (renderX < screenMapX) {
            renderX = (float)originX + offset;
        }

        if (renderY < screenMapY) {
            renderY = (float)originY + offset;
        } else if (renderY + scaledTooltipHeight > screenMapY + MAP_H) {
            renderY = (float)originY - scaledTooltipHeight - offset;
        }

        gui.pose().pushPose();
        // Depth 600 puts the tooltip above the radar icons (100, 110) and their name labels (500,
        // 510).
        gui.pose().translate(renderX, renderY, 600);
        gui.pose().scale(scale, scale, 1.0f);

        // Dark translucent background, then four one-pixel border strips along its edges.
        gui.fill(0, 0, tooltipWidth, tooltipHeight, 0xDD100010);
        gui.fill(0, 0, tooltipWidth, 1, 0xFF35006D);
        gui.fill(0, tooltipHeight-1, tooltipWidth, tooltipHeight, 0xFF35006D);
        gui.fill(0, 0, 1, tooltipHeight, 0xFF35006D);
        gui.fill(tooltipWidth-1, 0, tooltipWidth, tooltipHeight, 0xFF35006D);

        // A nested pose scales only the item icon to 0.85, about 13.6 pixels, so it fits the
        // 18-pixel-tall box.
        gui.pose().pushPose();
        gui.pose().translate(2, 3, 0);
        float iconScale = 0.85f;
        gui.pose().scale(iconScale, iconScale, 1.0f);
        gui.renderItem(icon, 0, 0);
        gui.pose().popPose();

        gui.drawString(this.font, text, 18, 5, 0xFFFFFF);
        gui.pose().popPose();
    }

    /**
     * Draws everything inside a scissor clipped to the map, and disables it at the end. A block
     * (bx, bz) appears at centerX + (bx - displayX) * zoom, and the same for Y. Terrain, zones and
     * the vein overlay go through a shared zoomed transform; icons, labels and text are placed in
     * screen space.
     */
    protected void renderMapArea(GuiGraphics gui, int panelX, int panelY, SyncRadarsPayload.RadarEntry currentRadar, List<SyncRadarsPayload.RadarEntry> allRadars, int mouseX, int mouseY) {
        int screenMapX = panelX + MAP_X;
        int screenMapY = panelY + MAP_Y;
        BlockPos displayBlockPos = currentRadar.centerPos().pos();
        GlobalPos radarPos = currentRadar.pos();

        gui.enableScissor(screenMapX, screenMapY, screenMapX + MAP_W, screenMapY + MAP_H);
        gui.fill(screenMapX, screenMapY, screenMapX + MAP_W, screenMapY + MAP_H, 0xFF050505);

        // Screen position of the radar centre block, which moves with the pan.
        double centerX = (screenMapX + MAP_W / 2.0) + mapPanX;
        double centerY = (screenMapY + MAP_H / 2.0) + mapPanY;

        // The world column at the middle of the viewport. For example, pan 32 at zoom 2 puts the
        // map centre 16 blocks west of the radar.
        double cameraBlockX = displayBlockPos.getX() - (mapPanX / zoom);
        double cameraBlockZ = displayBlockPos.getZ() - (mapPanY / zoom);
        int cameraChunkX = (int)Math.floor(cameraBlockX / 16.0);
        int cameraChunkZ = (int)Math.floor(cameraBlockZ / 16.0);

        // Number of chunks needed on each side of the camera chunk to cover half the viewport,
        // plus one as a margin. At zoom 2 this is ceil(64/32) + 1 = 3, giving a 7x7 chunk grid; at
        // zoom 0.5 it is 9.
        int viewRadiusX = (int)Math.ceil((MAP_W / 2.0) / (16 * zoom)) + 1;
        int viewRadiusZ = (int)Math.ceil((MAP_H / 2.0) / (16 * zoom)) + 1;

        boolean isWaitingForChunks = false;
        int requestsThisFrame = 0;

        gui.pose().pushPose();
        // After this transform, drawing at a block offset from displayBlockPos lands on the right
        // screen pixel.
        gui.pose().translate((float)centerX, (float)centerY, 0.0f);
        gui.pose().scale((float)zoom, (float)zoom, 1.0f);

        // 1. Draw Terrain
        for (int dz = -viewRadiusZ; dz <= viewRadiusZ; dz++) {
            for (int dx = -viewRadiusX; dx <= viewRadiusX; dx++) {
                int cx = cameraChunkX + dx;
                int cz = cameraChunkZ + dz;
                long key = ChunkPos.asLong(cx, cz);
                if (this.visibleChunks.contains(key)) {
                    ChunkPos currentChunk = new ChunkPos(cx, cz);
                    float blockX = (cx * 16 - displayBlockPos.getX());
                    float blockY = (cz * 16 - displayBlockPos.getZ());

                    // Get Texture Logic
                    ResourceLocation chunkTexture = (this.mapProcessor != null) ?
                            this.mapProcessor.getChunkTexture(Minecraft.getInstance().level, radarPos.dimension(), currentChunk, displayBlockPos.getY()) : null;

                    gui.pose().pushPose();
                    gui.pose().translate(blockX, blockY, 0);
                    if (chunkTexture != null) {
                        gui.blit(chunkTexture, 0, 0, 0, 0, 16, 16, 16, 16);
                    } else {
                        // A missing chunk is re-requested only if its last request is over 2000 ms
                        // old, and at most 3 requests go out per frame. Chunks held back still set
                        // the waiting flag. For example, 49 missing chunks are sent over about 17
                        // frames.
                        long currentTime = System.currentTimeMillis();
                        long lastRequest = this.requestedChunks.getOrDefault(currentChunk, 0L);
                        if (currentTime - lastRequest > 2000) {
                            if (requestsThisFrame < 3) {
                                this.requestedChunks.put(currentChunk, currentTime);
                                PacketDistributor.sendToServer(new RequestMapChunkPayload(radarPos.dimension(), currentChunk, displayBlockPos.getY()));
                                requestsThisFrame++;
                            }
                        }
                        isWaitingForChunks = true;
                    }
                    gui.pose().popPose();
                }
            }
        }

        // 2. Zones & Borders
        float lineThickness = 1.0f;
        for (int dz = -viewRadiusZ; dz <= viewRadiusZ; dz++) {
            for (int dx = -viewRadiusX; dx <= viewRadiusX; dx++) {
                int cx = cameraChunkX + dx;
                int cz = cameraChunkZ + dz;
                long key = ChunkPos.asLong(cx, cz);
                // Precedence is active, then active extra, then inactive, then inactive extra, so
                // each chunk is tinted once. Active chunks are red, active extras a faint cyan,
                // and both inactive kinds grey.
                boolean active = activeChunks.contains(key);
                boolean isExtra = !active && activeExtraChunks.contains(key);
                boolean inactive = !active && !isExtra && inactiveChunks.contains(key);
                boolean inactiveExtra = !active && !isExtra && !inactive && inactiveExtraChunks.contains(key);

                if (active || inactive || isExtra || inactiveExtra) {
                    float blockX = (cx * 16 - displayBlockPos.getX());
                    float blockY = (cz * 16 - displayBlockPos.getZ());
                    int areaCol = active ? 0x40FF3333 : (isExtra ? 0x1000FFFF : 0x40AAAAAA);
                    int outCol = active ? 0x80FF3333 : (isExtra ? 0x1500FFFF : 0x80AAAAAA);

                    gui.pose().pushPose();
                    gui.pose().translate(blockX, blockY, 0);
                    gui.fill(0, 0, 16, 16, areaCol);

                    // An edge is drawn only where the neighbour is in neither the same set nor a
                    // higher-precedence one. Adjacent chunks of one zone therefore merge under a
                    // single outline, and a lower zone never draws a border against a higher one.
                    if (active) {
                        // Borders go top, bottom, left, right, each drawn inside the chunk cell.
                        if (!activeChunks.contains(ChunkPos.asLong(cx, cz - 1))) fillFloat(gui, 0, 0, 16f, lineThickness, outCol);
                        if (!activeChunks.contains(ChunkPos.asLong(cx, cz + 1))) fillFloat(gui, 0, 16f - lineThickness, 16f, lineThickness, outCol);
                        if (!activeChunks.contains(ChunkPos.asLong(cx - 1, cz))) fillFloat(gui, 0, 0, lineThickness, 16f, outCol);
                        if (!activeChunks.contains(ChunkPos.asLong(cx + 1, cz))) fillFloat(gui, 16f - lineThickness, 0, lineThickness, 16f, outCol);
                    } else if (isExtra) {
                        if (!activeExtraChunks.contains(ChunkPos.asLong(cx, cz-1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz-1))) fillFloat(gui, 0, 0, 16f, lineThickness, outCol);
                        if (!activeExtraChunks.contains(ChunkPos.asLong(cx, cz+1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz+1))) fillFloat(gui, 0, 16f - lineThickness, 16f, lineThickness, outCol);
                        if (!activeExtraChunks.contains(ChunkPos.asLong(cx-1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx-1, cz))) fillFloat(gui, 0, 0, lineThickness, 16f, outCol);
                        if (!activeExtraChunks.contains(ChunkPos.asLong(cx+1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx+1, cz))) fillFloat(gui, 16f - lineThickness, 0, lineThickness, 16f, outCol);
                    } else if (inactive) {
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx, cz-1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz-1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz-1))) fillFloat(gui, 0, 0, 16f, lineThickness, outCol);
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx, cz+1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz+1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz+1))) fillFloat(gui, 0, 16f - lineThickness, 16f, lineThickness, outCol);
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx-1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx-1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx-1, cz))) fillFloat(gui, 0, 0, lineThickness, 16f, outCol);
                        if (!inactiveChunks.contains(ChunkPos.asLong(cx+1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx+1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx+1, cz))) fillFloat(gui, 16f - lineThickness, 0, lineThickness, 16f, outCol);
                    } else {
                        if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx, cz-1)) && !inactiveChunks.contains(ChunkPos.asLong(cx, cz-1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz-1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz-1))) fillFloat(gui, 0, 0, 16f, lineThickness, outCol);
                        if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx, cz+1)) && !inactiveChunks.contains(ChunkPos.asLong(cx, cz+1)) && !activeChunks.contains(ChunkPos.asLong(cx, cz+1)) && !activeExtraChunks.contains(ChunkPos.asLong(cx, cz+1))) fillFloat(gui, 0, 16f - lineThickness, 16f, lineThickness, outCol);
                        if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx-1, cz)) && !inactiveChunks.contains(ChunkPos.asLong(cx-1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx-1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx-1, cz))) fillFloat(gui, 0, 0, lineThickness, 16f, outCol);
                        if (!inactiveExtraChunks.contains(ChunkPos.asLong(cx+1, cz)) && !inactiveChunks.contains(ChunkPos.asLong(cx+1, cz)) && !activeChunks.contains(ChunkPos.asLong(cx+1, cz)) && !activeExtraChunks.contains(ChunkPos.asLong(cx+1, cz))) fillFloat(gui, 16f - lineThickness, 0, lineThickness, 16f, outCol);
                    }
                    gui.pose().popPose();
                }
            }
        }

        // DRAW VEIN OVERLAY (CACHED)
        renderVeinOverlay(gui, displayBlockPos);

        // Everything after this point is placed in screen space.
        gui.pose().popPose(); // End Map Space

        // 3. Items and Name Layers
        float itemScale = (float)(zoom * 0.4);
        float itemCenterOffset = 8.0f;
        double hitRange = itemCenterOffset * itemScale;

        if (allRadars != null) {
            for (SyncRadarsPayload.RadarEntry radar : allRadars) {
                // Skips the current radar and any radar in another dimension. The current radar is
                // drawn separately at depth 110, above the others at 100.
                if (radar.id().equals(currentRadar.id())) continue;
                if (!radar.centerPos().dimension().equals(radarPos.dimension())) continue;
                double rScreenX = centerX + (radar.centerPos().pos().getX() - displayBlockPos.getX()) * zoom;
                double rScreenY = centerY + (radar.centerPos().pos().getZ() - displayBlockPos.getZ()) * zoom;
                gui.pose().pushPose();
                gui.pose().translate((float)rScreenX, (float)rScreenY, 100.0f);
                gui.pose().scale(itemScale, itemScale, 1.0f);
                gui.renderItem(RADAR_STACK, (int)-itemCenterOffset, (int)-itemCenterOffset);
                gui.pose().popPose();
            }
        }

        gui.pose().pushPose();
        gui.pose().translate((float)centerX, (float)centerY, 110.0f);
        gui.pose().scale(itemScale, itemScale, 1.0f);
        gui.renderItem(RADAR_STACK, (int)-itemCenterOffset, (int)-itemCenterOffset);
        gui.pose().popPose();

        float textScale = (float)(zoom * 0.25);

        if (allRadars != null) {
            for (SyncRadarsPayload.RadarEntry radar : allRadars) {
                if (radar.id().equals(currentRadar.id())) continue;
                if (!radar.centerPos().dimension().equals(radarPos.dimension())) continue;
                double rScreenX = centerX + (radar.centerPos().pos().getX() - displayBlockPos.getX()) * zoom;
                double rScreenY = centerY + (radar.centerPos().pos().getZ() - displayBlockPos.getZ()) * zoom;

                // Shows the name of only the first hovered radar, placed above its icon.
                if (mouseX >= rScreenX - hitRange && mouseX <= rScreenX + hitRange &&
                        mouseY >= rScreenY - hitRange && mouseY <= rScreenY + hitRange) {
                    gui.pose().pushPose();
                    // Lifts the label above the icon's hit box by a small gap that grows with the
                    // zoom.
                    gui.pose().translate((float)rScreenX, (float)(rScreenY - hitRange - (2.0f * textScale)), 510.0f);
                    gui.pose().scale(textScale, textScale, 1.0f);
                    gui.drawCenteredString(this.font, Component.literal(radar.name()), 0, -this.font.lineHeight, 0xFFFFFF);
                    gui.pose().popPose();
                    break;
                }
            }
        }

        gui.pose().pushPose();
        gui.pose().translate((float)centerX, (float)(centerY - hitRange - (2.0f * textScale)), 500.0f);
        gui.pose().scale(textScale, textScale, 1.0f);
        // Shows the live name field text, so unsent edits appear right away. An empty field falls
        // back to the literal "Radar".
        String displayName = (nameField != null && !nameField.getValue().isEmpty()) ? nameField.getValue() : "Radar";
        gui.drawCenteredString(this.font, Component.literal(displayName), 0, -this.font.lineHeight, 0xFFFF55);
        gui.pose().popPose();

        gui.pose().pushPose();
        // Depth 200 keeps the coordinate and status text above the terrain and the radar icons.
        gui.pose().translate(0.0f, 0.0f, 200.0f);
        float coordScale = 0.75f;
        gui.pose().pushPose();
        // Bottom-left corner of the map, 8 pixels above its bottom edge, at three-quarter scale.
        gui.pose().translate(screenMapX + 2, screenMapY + MAP_H - 8, 0.0f);
        gui.pose().scale(coordScale, coordScale, 1.0f);

        boolean isMouseInMap = mouseX >= screenMapX && mouseX < screenMapX + MAP_W &&
                mouseY >= screenMapY && mouseY < screenMapY + MAP_H;

        String coordsText;
        if (isMouseInMap) {
            // Calculate World Coordinates from Mouse
            int worldX = displayBlockPos.getX() + (int)Math.floor((mouseX - centerX) / zoom);
            int worldZ = displayBlockPos.getZ() + (int)Math.floor((mouseY - centerY) / zoom);
            coordsText = String.format("x:%d z:%d", worldX, worldZ);

            // Update Logic if moving to new block
            updateOreHoverLogic(worldX, worldZ);
        } else {
            // Outside the map the readout shows the radar centre including Y, and the hover state
            // is dropped so the overlay and tooltip vanish.
            coordsText = String.format("x:%d y:%d z:%d", displayBlockPos.getX(), displayBlockPos.getY(), displayBlockPos.getZ());
            // The hover position and the vein cache are reset here, so hovering the same block
            // again will recompute the vein.
            lastHoveredPos = null; // Reset cache when mouse leaves map
            cachedVeinData = null;
            cachedOutlines.clear();
        }

        gui.drawString(this.font, Component.literal(coordsText), 0, 0, 0xFFFFFF, false);
        gui.pose().popPose();

        if (isWaitingForChunks) {
            // The "receiving chunks" text appears only after chunks have been missing continuously
            // for over 100 ms, so quick replies don't make it flicker. The timer resets once every
            // visible texture is present.
            if (chunkWaitStartTime == 0) chunkWaitStartTime = System.currentTimeMillis();
            if (System.currentTimeMillis() - chunkWaitStartTime > 100) {
                gui.pose().pushPose();
                gui.pose().translate(screenMapX + 2, screenMapY + 2, 0.0f);
                gui.pose().scale(coordScale, coordScale, 1.0f);
                gui.drawString(this.font, Component.translatable("gui.simplelogistics.receiving_chunks"), 0, 0, 0xFFFF55, false);
                gui.pose().popPose();
            }
        } else {
            chunkWaitStartTime = 0;
        }
        gui.pose().popPose();

        // Vein tooltip at the precise mouse position
        if (isMouseInMap && cachedVeinData != null && lastHoveredPos != null) {
            // Uses the raw cursor position divided by the GUI scale for sub-pixel placement,
            // instead of the integer mouseX/mouseY.
            double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
            double preciseMouseX = Minecraft.getInstance().mouseHandler.xpos() / guiScale;
            double preciseMouseY = Minecraft.getInstance().mouseHandler.ypos() / guiScale;
            renderVeinTooltip(gui, preciseMouseX, preciseMouseY, screenMapX, screenMapY);
        }

        // Matches the enableScissor at the start. Returning earlier would leave later GUI drawing
        // clipped.
        gui.disableScissor();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The map origin depends on the concrete screen: RadarScreen uses its own leftPos/topPos,
        // and RadarMonitorScreen adds 231 to its GUI left. Any other subclass is tested against
        // the bare layout offsets.
        int screenMapX = MAP_X;
        int screenMapY = MAP_Y;

        if (((Object)this) instanceof RadarScreen) {
            screenMapX += this.leftPos;
            screenMapY += this.topPos;
        } else if (((Object)this) instanceof RadarMonitorScreen monitorScreen) {
            screenMapX += monitorScreen.getGuiLeft() + 231;
            screenMapY += monitorScreen.getGuiTop();
        }

        if (mouseX >= screenMapX && mouseX < screenMapX + MAP_W && mouseY >= screenMapY && mouseY < screenMapY + MAP_H) {
            double oldZoom = this.zoom;
            // Each scroll unit changes zoom by 0.25, clamped to 0.5 to 5.0.
            this.zoom += scrollY * 0.25;
            if (this.zoom < 0.5) this.zoom = 0.5;
            if (this.zoom > 5.0) this.zoom = 5.0;
            // Scaling the pan by the same ratio keeps pan/zoom, and so the world column at the map
            // centre, unchanged. For example, pan 32 at zoom 2 becomes pan 36 at zoom 2.25, still
            // 16 blocks. At a clamp limit the ratio is 1.
            double zoomRatio = this.zoom / oldZoom;
            this.mapPanX *= zoomRatio;
            this.mapPanY *= zoomRatio;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A press inside the map starts dragging, and a press on the switch plays a click and sends
     * the toggled active state with the current name. The method returns true when it consumes the
     * click and false otherwise.
     */
    protected boolean handleRadarPanelClick(int panelX, int panelY, double mouseX, double mouseY, boolean active, int radius) {
        int screenMapX = panelX + MAP_X;
        int screenMapY = panelY + MAP_Y;
        if (mouseX >= screenMapX && mouseX <= screenMapX + MAP_W && mouseY >= screenMapY && mouseY <= screenMapY + MAP_H) {
            this.isDragging = true;
            return true;
        }
        if (isHoveringArea(panelX + SWITCH_X, panelY + SWITCH_Y, SW_W, SW_H, mouseX, mouseY)) {
            playClickSound();
            sendRadarUpdate(!active, radius, nameField != null ? nameField.getValue() : "");
            return true;
        }
        return false;
    }

    protected boolean handleNameFieldKey(int keyCode, int scanCode, int modifiers, boolean active, int radius) {
        if (nameField != null && nameField.isFocused()) {
            // GLFW key codes: Escape (256) returns false so the caller can handle it.
            if (keyCode == 256) return false;
            // Enter or keypad Enter (257, 335) drops focus, collapses the selection to the cursor,
            // and sends the name only if it was marked modified.
            if (keyCode == 257 || keyCode == 335) {
                nameField.setFocused(false);
                nameField.setHighlightPos(nameField.getCursorPosition());
                if (nameModified) {
                    sendRadarUpdate(active, radius, nameField.getValue());
                    nameModified = false;
                }
                return true;
            }
            // Backspace and Delete (259, 261) mark the name as changed. Every other key is passed
            // to the field and reported as handled.
            if (keyCode == 259 || keyCode == 261) nameModified = true;
            nameField.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return false;
    }

    /**
     * GuiGraphics.fill takes integer coordinates, so a 1x1 fill is translated and scaled to get
     * fractional position and size. For example, (2.5, 0, 1, 16) covers 2.5 to 3.5 across a
     * 16-unit height.
     */
    protected void fillFloat(GuiGraphics gui, float x, float y, float w, float h, int color) {
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0.0F);
        gui.pose().scale(w, h, 1.0F);
        gui.fill(0, 0, 1, 1, color);
        gui.pose().popPose();
    }

    /**
     * Half-open bounds: x is inside and x + w is not.
     */
    protected boolean isHoveringArea(int x, int y, int w, int h, double mx, double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Tints the given rectangle with a 25% white overlay while the integer mouse position is
     * inside it.
     */
    protected void drawButtonHighlight(GuiGraphics graphics, int mouseX, int mouseY, int btnX, int btnY, int width, int height) {
        if (mouseX >= btnX && mouseX < btnX + width && mouseY >= btnY && mouseY < btnY + height) {
            graphics.fill(btnX, btnY, btnX + width, btnY + height, 0x40FFFFFF);
        }
    }

    /**
     * Plays the standard UI button click at normal pitch.
     */
    protected void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Called with the radius already clamped to 1 to 9 by the buttons, and with the field's text
     * as the name, or an empty string when there is no field.
     */
    public abstract void sendRadarUpdate(boolean active, int radius, String name);
}
