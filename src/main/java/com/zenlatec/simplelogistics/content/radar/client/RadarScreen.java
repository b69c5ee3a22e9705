/*
 * Client screen for a radar, whether it sits in the world or on a Create contraption. It shows a
 * name field, the radar controls and a map that includes this radar and the others the server
 * reports. Opening the screen requests a sync from the server, and each radar list that arrives is
 * split into this radar's own entry and external entries. Every tick compares radius, enabled
 * state and centre chunk with the last synced values and rebuilds the chunk caches when any of
 * them changed. Name edits are sent to the server when the field loses focus, when the user clicks
 * elsewhere and when the screen closes.
 */
package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.compat.create.CreateRadarClientCompat;
import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.radar.RadarMenu;
import com.zenlatec.simplelogistics.content.radar.RequestRadarSyncPayload;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;
import com.zenlatec.simplelogistics.content.radar.UpdateRadarSettingsPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.client.MapProcessor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

public class RadarScreen extends AbstractRadarScreen<RadarMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/radar_menu.png");

    private static final int GUI_WIDTH = 208;
    private static final int GUI_HEIGHT = 186;
    /**
     * Title and inventory labels are moved to 1000, which puts them outside the visible window and
     * hides them.
     */
    private static final int HIDE_LABEL_POS = 1000;

    /**
     * Holds every synced radar except this one; this radar's entry is rebuilt locally each time it
     * is needed.
     */
    private List<SyncRadarsPayload.RadarEntry> externalRadars = new ArrayList<>();
    /**
     * Extra chunks come from this radar's own entry in the last server sync and are carried into
     * the locally built entry.
     */
    private List<ChunkPos> extraChunks = new ArrayList<>();
    /**
     * -1 is only a starting value; init replaces it with the menu radius before the first tick.
     */
    private int lastSyncedRadius = -1;
    private boolean lastSyncedActive = false;

    // CAMPOS PARA TRACKING
    private UUID radarOwner = null;
    private ChunkPos lastSyncedChunk = null;

    public RadarScreen(RadarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;

        this.titleLabelX = HIDE_LABEL_POS;
        this.inventoryLabelY = HIDE_LABEL_POS;
    }

    private UUID getRadarOwner() {
        return radarOwner != null ? radarOwner : Minecraft.getInstance().player.getUUID();
    }

    /**
     * For a contraption radar, the Create compat position is used when Create is loaded and
     * returns a value. Otherwise the block centre is mapped through SableCompatUtil to global
     * coordinates and then floored back to a block position.
     */
    private GlobalPos getMyGlobalPos() {
        if (menu.isContraption && ModList.get().isLoaded("create")) {
            GlobalPos contraptionPos = CreateRadarClientCompat.getContraptionGlobalPos(menu.contraptionEntityId, menu.localPos);
            if (contraptionPos != null) return contraptionPos;
        }
        Vec3 rawPos = Vec3.atCenterOf(menu.getBlockPos());
        Vec3 realPos = SableCompatUtil.toGlobalPos(Minecraft.getInstance().level, rawPos);
        return GlobalPos.of(Minecraft.getInstance().level.dimension(), BlockPos.containing(realPos));
    }

    /**
     * Built fresh from menu state and the current name text on every call; when radarId is null a
     * new random UUID is drawn each time.
     */
    private SyncRadarsPayload.RadarEntry getMyRadarEntry() {
        return new SyncRadarsPayload.RadarEntry(
                menu.radarId != null ? menu.radarId : UUID.randomUUID(),
                getMyGlobalPos(),
                getMyCenterPos(),
                menu.getRadius(),
                menu.isEnabled(),
                menu.isSuspended(),
                nameField.getValue(),
                getRadarOwner(),
                extraChunks
        );
    }

    /**
     * An entry whose id matches this radar updates the owner and extra chunks, and may update the
     * name; every other entry becomes an external radar. The chunk caches are then rebuilt from
     * the external radars plus a freshly built entry for this radar.
     */
    public void updateExternalRadars(List<SyncRadarsPayload.RadarEntry> radars) {
        this.externalRadars = new ArrayList<>();
        UUID myId = menu.radarId;

        for (SyncRadarsPayload.RadarEntry entry : radars) {
            if (entry.id().equals(myId)) {
                this.radarOwner = entry.owner();
                this.extraChunks = entry.extraChunks() != null ? entry.extraChunks() : new ArrayList<>();

                // The server name replaces the field text only if the user has not edited the
                // field, the field is not focused and the incoming name is non-empty, so typing in
                // progress is never overwritten.
                if (!nameModified && nameField != null && !nameField.isFocused()) {
                    if (entry.name() != null && !entry.name().isEmpty()) {
                        nameField.setValue(entry.name());
                    }
                }
            } else {
                externalRadars.add(entry);
            }
        }

        List<SyncRadarsPayload.RadarEntry> allRadarsCache = new ArrayList<>(externalRadars);
        allRadarsCache.add(getMyRadarEntry());
        rebuildChunkCaches(allRadarsCache, getMyGlobalPos().dimension());
    }

    @Override
    protected void init() {
        super.init();

        // Centres the 208x186 panel, e.g. a 400-wide window gives leftPos (400 - 208) / 2 = 96.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;

        // Seeding the last-synced values from the menu keeps the first containerTick from
        // triggering a rebuild unless something has actually changed since init.
        lastSyncedRadius = menu.getRadius();
        lastSyncedActive = menu.isEnabled();
        lastSyncedChunk = new ChunkPos(getMyCenterPos().pos());

        String currentName = menu.radarName;
        if (currentName == null) currentName = "";

        // Borderless field at panel offset (14, 30), 138x12 in size, limited to 32 characters.
        nameField = new EditBox(this.font,
                this.leftPos + 14, this.topPos + 30,
                138, 12,
                Component.literal("Radar Name"));
        nameField.setMaxLength(32);
        nameField.setValue(currentName);
        nameField.setBordered(false);
        nameField.setTextColor(0xFFFFFF);
        nameField.setFocused(false);

        this.addRenderableWidget(nameField);

        // The map processor is keyed by radar id; with no id, a random key gives each opening its
        // own map.
        UUID mapKey = menu.radarId != null ? menu.radarId : UUID.randomUUID();
        mapProcessor = new MapProcessor("radar_" + mapKey);
        requestedChunks.clear();

        // Asks the server for the radar list, which later arrives through updateExternalRadars.
        PacketDistributor.sendToServer(new RequestRadarSyncPayload(), new CustomPacketPayload[0]);
    }

    @Override
    public void onClose() {
        // On close, the current enabled state, radius and name are always sent, whether or not
        // they changed.
        boolean names = menu.isEnabled();
        sendRadarUpdate(names, menu.getRadius(), nameField.getValue());

        super.onClose();
    }

    @Override
    public void containerTick() {
        super.containerTick();

        boolean needsRebuild = false;
        if (menu.getRadius() != lastSyncedRadius) {
            lastSyncedRadius = menu.getRadius();
            needsRebuild = true;
        }
        if (menu.isEnabled() != lastSyncedActive) {
            lastSyncedActive = menu.isEnabled();
            needsRebuild = true;
        }

        // The centre chunk is tracked so a moving radar triggers a rebuild when it crosses a chunk
        // border, e.g. x moving from 15 to 16 changes chunk 0 to chunk 1.
        ChunkPos currentChunk = new ChunkPos(getMyCenterPos().pos());
        if (lastSyncedChunk == null || !lastSyncedChunk.equals(currentChunk)) {
            lastSyncedChunk = currentChunk;
            needsRebuild = true;
        }

        if (needsRebuild) {
            List<SyncRadarsPayload.RadarEntry> allRadarsCache = new ArrayList<>(externalRadars);
            allRadarsCache.add(getMyRadarEntry());
            rebuildChunkCaches(allRadarsCache, getMyGlobalPos().dimension());
        }

        if (nameField != null) {
            boolean currentFocus = nameField.isFocused();
            // Catches focus that was lost between ticks by any path other than a click. The
            // selection is collapsed and a pending name edit is sent.
            if (lastFocus && !currentFocus) {
                nameField.setHighlightPos(nameField.getCursorPosition());
                if (nameModified) {
                    sendRadarUpdate(menu.isEnabled(), menu.getRadius(), nameField.getValue());
                    nameModified = false;
                }
            }
            lastFocus = currentFocus;
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key, and it always goes to super so the screen can close even while
        // the name field has focus.
        if (keyCode == 256) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // While the field is focused, every other key is handled by the name-field handler and
        // consumed, so screen key bindings do not fire while the user is typing.
        if (nameField.isFocused()) {
            handleNameFieldKey(keyCode, scanCode, modifiers, menu.isEnabled(), menu.getRadius());
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (nameField.isFocused()) {
            // Any typed character marks the name as modified, even one the field rejects at its
            // 32-character limit.
            nameModified = true;
            nameField.charTyped(codePoint, modifiers);
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void removed() {
        super.removed();
        // Clears the map processor's data when the screen is removed.
        if (this.mapProcessor != null) {
            this.mapProcessor.clear();
        }
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Draws the 208x186 panel from the top-left of a 256x256 texture sheet.
        gui.blit(TEXTURE, leftPos, topPos, 0.0f, 0.0f, imageWidth, imageHeight, 256, 256);

        renderRadarControls(gui, leftPos, topPos, menu.isEnabled(), menu.isSuspended(),
                menu.getRadius(), menu.getBlockEntity(), partialTick, mouseX, mouseY);

        // This radar's entry is appended after the external radars, so it is the last element
        // passed to the map renderer.
        SyncRadarsPayload.RadarEntry myEntry = getMyRadarEntry();
        List<SyncRadarsPayload.RadarEntry> allRadars = new ArrayList<>(externalRadars);
        allRadars.add(myEntry);

        renderMapArea(gui, leftPos, topPos, myEntry, allRadars, mouseX, mouseY);
        // The owner name is anchored 11 pixels inside the panel's right edge and 7 pixels below
        // its top.
        renderOwnerName(gui, getRadarOwner(), leftPos + GUI_WIDTH - 11, topPos + 7);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean wasFocused = nameField != null && nameField.isFocused();

        if (nameField != null && nameField.isMouseOver(mouseX, mouseY)) {
            // The first click on the field focuses it and selects the whole text (highlight at 0,
            // cursor at the end). A click on an already focused field goes to super so the cursor
            // can be placed.
            if (!wasFocused) {
                setFocused(nameField);
                nameField.setFocused(true);
                nameField.setHighlightPos(0);
                nameField.setCursorPosition(nameField.getValue().length());
                playClickSound();
                return true;
            } else {
                return super.mouseClicked(mouseX, mouseY, button);
            }
        } else {
            // A click outside the field unfocuses it and commits a pending name edit, then the
            // same click still reaches the radar panel.
            if (nameField != null && nameField.isFocused()) {
                nameField.setFocused(false);
                nameField.setHighlightPos(nameField.getCursorPosition());
                if (nameModified) {
                    sendRadarUpdate(menu.isEnabled(), menu.getRadius(), nameField.getValue());
                    nameModified = false;
                }
            }
        }

        if (handleRadarPanelClick(leftPos, topPos, mouseX, mouseY, menu.isEnabled(), menu.getRadius())) {
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While isDragging is set, drag deltas accumulate into the map pan offset instead of going
        // to super.
        if (isDragging) {
            mapPanX += dragX;
            mapPanY += dragY;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing any mouse button ends a map drag.
        isDragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        this.renderTooltip(gui, mouseX, mouseY);
    }

    @Override
    public void sendRadarUpdate(boolean active, int radius, String name) {
        // The settings are also applied locally and stored as the last synced values, so the UI
        // updates at once and the next tick does not rebuild the caches a second time.
        PacketDistributor.sendToServer(new UpdateRadarSettingsPayload(active, radius, name), new CustomPacketPayload[0]);
        menu.setEnabledLocal(active);
        menu.setRadiusLocal(radius);

        lastSyncedRadius = radius;
        lastSyncedActive = active;

        List<SyncRadarsPayload.RadarEntry> allRadarsCache = new ArrayList<>(externalRadars);
        allRadarsCache.add(getMyRadarEntry());
        rebuildChunkCaches(allRadarsCache, getMyGlobalPos().dimension());
    }

    /**
     * A contraption radar centres on its global position. Otherwise the block entity's own
     * calculated position is used, falling back to the global position when there is no block
     * entity.
     */
    private GlobalPos getMyCenterPos() {
        if (menu.isContraption) return getMyGlobalPos();
        if (menu.getBlockEntity() != null) return menu.getBlockEntity().calculateGlobalPos();
        return getMyGlobalPos();
    }
}
