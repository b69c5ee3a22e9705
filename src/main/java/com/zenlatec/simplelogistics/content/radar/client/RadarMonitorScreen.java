/*
 * Client screen for a radar monitor block. It lists the radars the server syncs and lets the
 * player filter, select and toggle them, edit the selected one in a side panel with a map, and
 * look through a radar in a full-screen remote view. Server data arrives through updateRadars,
 * which stores the full list and calls refreshLists to derive the filtered, sorted list, the
 * active and loaded-chunk counts, and a still-valid selection. Mouse and key handlers change the
 * selection state (selectedRadars, primaryRadar, anchorRadar) and then call updateLayout, which
 * sizes the screen, places widgets and creates or drops the map. Changes reach the server as
 * RadarMonitorActionPayload messages with an action code, and remote view starts and stops with
 * SetRemoteViewPayload, with enterRemoteView and exitRemoteView pairing the cursor and hideGui
 * changes.
 */
package com.zenlatec.simplelogistics.content.radar.client;

import com.zenlatec.simplelogistics.content.radar.RadarBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorActionPayload;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorMenu;
import com.zenlatec.simplelogistics.content.radar.RequestRadarSyncPayload;
import com.zenlatec.simplelogistics.content.radar.SetRemoteViewPayload;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.client.MapProcessor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Extends AbstractRadarScreen. Members used here but not declared here, such as nameField,
 * nameModified, lastFocus, btnMinus, btnPlus, mapProcessor, mapPanX, mapPanY, zoom, isDragging and
 * requestedChunks, come from that superclass.
 */
public class RadarMonitorScreen extends AbstractRadarScreen<RadarMonitorMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/radar_monitor_menu.png");
    private static final ResourceLocation RADAR_BACKGROUND = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/radar_menu.png");
    private static final ResourceLocation LIST_ELEMENT_1 = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/list_element.png");
    private static final ResourceLocation LIST_ELEMENT_2 = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/list_element_2.png");
    private static final ResourceLocation LIST_ELEMENT_SELECTED = ResourceLocation
            .fromNamespaceAndPath("simplelogistics", "textures/gui/list_element_selected.png");
    private static final ResourceLocation ACTIVE_LED = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/active.png");
    private static final ResourceLocation INACTIVE_LED = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/inactive.png");
    private static final ResourceLocation SUSPENDED_LED = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/suspended.png");

    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation
            .withDefaultNamespace("container/creative_inventory/scroller");
    private static final ResourceLocation RIGHT_CLICK_WINDOW_TEX = ResourceLocation
            .fromNamespaceAndPath("simplelogistics", "textures/gui/element/right_click_window.png");
    private static final ResourceLocation SEARCH_BAR_BG = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/element/search_bar.png");

    // Buttons and Structure
    private static final int BG_WIDTH = 231;
    private static final int BG_HEIGHT = 238;
    /**
     * The config panel is drawn to the right of the 231-wide list background. With a radar
     * selected, the screen therefore grows to 231 + 208 = 439 pixels wide and keeps its 238
     * height.
     */
    private static final int RADAR_BG_WIDTH = 208;
    private static final int RADAR_BG_HEIGHT = 186;
    private static final int ACTIVATE_ALL_X = 8;
    private static final int ACTIVATE_ALL_Y = 34;
    private static final int DEACTIVATE_ALL_X = 30;
    private static final int DEACTIVATE_ALL_Y = 34;
    private static final int SEARCH_BTN_X = 185;
    private static final int SEARCH_BTN_Y = 34;
    private static final int SEARCH_BAR_X = 52;
    private static final int SEARCH_BAR_Y = 34;
    private static final int SEARCH_BAR_W = 127;
    private static final int SEARCH_BAR_H = 16;

    /**
     * At 20 pixels per row, the 169-pixel list shows eight whole rows. This is why mouseScrolled
     * only scrolls the list when there are more than eight entries.
     */
    private static final int BTN_WIDTH = 16;
    private static final int BTN_HEIGHT = 16;
    private static final int LIST_X = 8;
    private static final int LIST_Y = 58;
    private static final int LIST_WIDTH = 196;
    private static final int LIST_HEIGHT = 169;
    private static final int ELEMENT_HEIGHT = 20;
    /**
     * The scrollbar track sits beside the list with the same top and height. The 15-pixel thumb
     * travels 152 pixels inside it.
     */
    private static final int SCROLL_X = 208;
    private static final int SCROLL_Y = 58;
    private static final int SCROLL_WIDTH = 14;
    private static final int SCROLL_HEIGHT = 169;
    private static final int TEXT_STATS_X = 8;
    private static final int TEXT_STATS_Y = 9;

    // View button
    private static final int VIEW_BTN_X = 10;
    /**
     * Offsets of the View button inside the config panel, added to leftPos + BG_WIDTH.
     */
    private static final int VIEW_BTN_Y = 158;
    private static final int VIEW_BTN_W = 49;
    private static final int VIEW_BTN_H = 17;

    /**
     * Remote view state. remoteRadarId names the radar being looked through, and yaw, pitch and
     * distance describe the camera. enterRemoteView and cycleRemoteView reset the camera to 0, 45
     * and 8, and render and mouseScrolled change it while viewing.
     */
    public boolean isRemoteViewing = false;
    public UUID remoteRadarId = null;
    public Vec3 exactRemotePos = null;
    public Vec3 prevExactRemotePos = null;
    public float remoteYaw = 0.0F;
    public float remotePitch = 45.0F;
    public double remoteDistance = 8.0;

    /**
     * Chunk limit from the last sync. The value -1, held before any sync, hides the "(max N)" text
     * and the red over-limit colour.
     */
    private int currentChunkLimit = -1;
    /**
     * Scroll position as a fraction from 0 (top) to 1 (bottom). It is turned into pixels against
     * the list's overflow when drawing and when hit testing.
     */
    private float scrollOffs = 0.0F;
    private boolean scrolling = false;

    /**
     * allRadars is the full synced list. radars is the search-filtered, name-sorted view built by
     * refreshLists, and it drives the rows, the selection, the map and remote-view cycling.
     */
    private List<SyncRadarsPayload.RadarEntry> allRadars = new ArrayList<>();
    private List<SyncRadarsPayload.RadarEntry> radars = new ArrayList<>();

    /**
     * IDs of every highlighted row. primaryRadar is the radar whose settings fill the config
     * panel, and anchorRadar is the fixed end of a shift-click range.
     */
    private final Set<UUID> selectedRadars = new HashSet<>();
    private SyncRadarsPayload.RadarEntry primaryRadar = null;
    private SyncRadarsPayload.RadarEntry anchorRadar = null;

    /**
     * Right-click menu state: the screen position where the menu opens and the row it was opened
     * on.
     */
    private boolean contextMenuOpen = false;
    private int contextMenuX = 0;
    private int contextMenuY = 0;
    private SyncRadarsPayload.RadarEntry contextRadar = null;
    /**
     * Block entity created once at a placeholder position. renderBg copies the primary radar's
     * enabled and suspended flags onto it before passing it to the panel renderer.
     */
    private RadarBlockEntity dummyRadar;

    /**
     * Counts cached by refreshLists from the full list, so searching does not change them. The
     * activate-all and deactivate-all buttons read the first two to decide whether they are
     * active.
     */
    private int cachedActiveCount = 0;
    private int cachedInactiveCount = 0;
    private int cachedLoadedChunks = 0;

    /**
     * Raw cursor position from the previous remote-view frame, used to turn cursor movement into a
     * camera turn.
     */
    private double lastMouseX = 0;
    private double lastMouseY = 0;

    /**
     * The player's hideGui setting from before remote view forced it on; exitRemoteView puts it
     * back.
     */
    private boolean wasHideGui = false;

    private ButtonWidget btnActivateAll;
    private ButtonWidget btnDeactivateAll;
    private ButtonWidget btnView;
    private ButtonWidget btnSearchOpen;
    private ButtonWidget btnSearchClose;

    private EditBox searchField;
    private boolean isSearchOpen = false;
    /**
     * Last search text seen by containerTick, so the list is only rebuilt when the text actually
     * changes.
     */
    private String lastSearchText = "";

    /**
     * Starts at the list-only size; updateLayout widens the screen once a radar is selected.
     */
    public RadarMonitorScreen(RadarMonitorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = BG_WIDTH;
        this.imageHeight = BG_HEIGHT;
    }

    /**
     * Replaces the whole list and the chunk limit rather than merging, then recomputes everything
     * derived from them.
     */
    public void updateRadars(List<SyncRadarsPayload.RadarEntry> newRadars, int newLimit) {
        this.allRadars = newRadars;
        this.currentChunkLimit = newLimit;
        refreshLists();
    }

    /**
     * Rebuilds derived state after the list or the search text changes. An entry is kept when its
     * lowercased name starts with the lowercased search text, so "ra" keeps "Radar 2" but not
     * "North radar"; the kept entries are then sorted by lowercased name.
     */
    private void refreshLists() {
        String filterText = isSearchOpen && searchField != null ? searchField.getValue().toLowerCase(Locale.ROOT) : "";

        this.radars = allRadars.stream()
                .filter(radar -> filterText.isEmpty()
                        || radar.name().toLowerCase(Locale.ROOT).startsWith(filterText))
                .sorted(Comparator.comparing(radar -> radar.name().toLowerCase()))
                .collect(Collectors.toList());

        // Counts come from allRadars, not the filtered list, so they include radars hidden by the
        // search.
        this.cachedActiveCount = (int) allRadars.stream().filter(SyncRadarsPayload.RadarEntry::active).count();
        this.cachedInactiveCount = allRadars.size() - cachedActiveCount;
        this.cachedLoadedChunks = calculateLoadedChunks();

        // Selected IDs that are no longer listed drop out of the selection, whether the radar was
        // removed on the server or is hidden by the search.
        selectedRadars.removeIf(id -> radars.stream().noneMatch(radar -> radar.id().equals(id)));
        // Entries are records that are replaced on every sync. primaryRadar is therefore swapped
        // for the fresh entry with the same ID, which picks up the new name, radius and state.
        if (primaryRadar != null) {
            boolean found = false;
            for (SyncRadarsPayload.RadarEntry r : radars) {
                if (r.id().equals(primaryRadar.id())) {
                    primaryRadar = r;
                    found = true;
                    // The name field is only overwritten when the player is not editing it, so a
                    // sync does not throw away typed text.
                    if (nameField != null && !nameModified && !nameField.isFocused()) {
                        nameField.setValue(r.name());
                    }
                    break;
                }
            }
            // The primary radar is gone. Remote view ends if it was the viewed radar, then another
            // selected radar is promoted. HashSet iteration order is unspecified, so which radar
            // is picked is not defined.
            if (!found) {
                if (isRemoteViewing && remoteRadarId != null && remoteRadarId.equals(primaryRadar.id())) {
                    exitRemoteView();
                }
                primaryRadar = null;
                if (nameField != null) {
                    nameField.setVisible(false);
                }

                if (!selectedRadars.isEmpty()) {
                    UUID nextId = selectedRadars.iterator().next();
                    primaryRadar = radars.stream().filter(radar -> radar.id().equals(nextId)).findFirst().orElse(null);
                    if (primaryRadar != null && nameField != null) {
                        nameField.setValue(primaryRadar.name());
                        nameField.setVisible(true);
                    }
                }

                updateLayout();
            }
        }
        // Remote view also ends when the radar being viewed, after cycling, is no longer listed.
        if (isRemoteViewing && remoteRadarId != null
                && radars.stream().noneMatch(radar -> radar.id().equals(remoteRadarId))) {
            exitRemoteView();
        }
        // Chunk caches follow the filtered list and the primary radar's dimension, or null when
        // nothing is selected.
        rebuildChunkCaches(radars, primaryRadar != null ? primaryRadar.pos().dimension() : null);
    }

    /**
     * Runs when the screen opens and again whenever it is resized. The name field, the search
     * field and every button are rebuilt each time at 0,0, and updateLayout places them.
     */
    @Override
    protected void init() {
        super.init();
        // Moving the vanilla title and inventory labels to x 10000 keeps them off-screen, since
        // this screen draws its own text.
        this.titleLabelX = 10000;
        this.inventoryLabelX = 10000;

        // The dummy block entity survives re-init, so it is only created the first time.
        if (this.dummyRadar == null) {
            this.dummyRadar = new RadarBlockEntity(BlockPos.ZERO, ModBlocks.RADAR.get().defaultBlockState());
        }

        this.nameField = new EditBox(this.font, 0, 0, 138, 12, Component.translatable("gui.simplelogistics.radar_name"));
        this.nameField.setMaxLength(32);
        this.nameField.setBordered(false);
        this.nameField.setTextColor(0xFFFFFF);
        this.nameField.setFocused(false);
        this.nameField.setVisible(false);
        this.addRenderableWidget(this.nameField);

        this.searchField = new EditBox(this.font, 0, 0, SEARCH_BAR_W - 4, 12,
                Component.translatable("gui.simplelogistics.search"));
        this.searchField.setMaxLength(50);
        this.searchField.setBordered(false);
        this.searchField.setTextColor(0xFFFFFF);
        this.searchField.setFocused(false);
        this.searchField.setVisible(false);
        this.addRenderableWidget(this.searchField);

        this.btnActivateAll = new ButtonWidget(0, 0, BTN_WIDTH, BTN_HEIGHT,
                ButtonColor.GREEN, ButtonIcon.RADAR, Component.translatable("gui.simplelogistics.tooltip.activate_all"),
                btn -> {
                    // Only acts while some radar is inactive. A click disables this button at once
                    // and enables Deactivate All, before the next sync updates the counts that the
                    // active suppliers read.
                    if (cachedInactiveCount > 0) {
                        // action 0: activate all
                        PacketDistributor.sendToServer(
                                new RadarMonitorActionPayload(0,
                                        menu.getBlockPos(), null, 0, false, "", List.of()));
                        btn.active = false;
                        if (btnDeactivateAll != null)
                            btnDeactivateAll.active = true;
                    }
                }).withTooltip(Component.translatable("gui.simplelogistics.tooltip.activate_all"))
                .withActiveSupplier(() -> cachedInactiveCount > 0);

        this.btnDeactivateAll = new ButtonWidget(0, 0, BTN_WIDTH, BTN_HEIGHT,
                ButtonColor.RED, ButtonIcon.RADAR,
                Component.translatable("gui.simplelogistics.tooltip.deactivate_all"), btn -> {
                    // Mirror of Activate All: only acts while some radar is active, and a click
                    // flips the two buttons' states until the next sync.
                    if (cachedActiveCount > 0) {
                        // action 1: deactivate all
                        PacketDistributor.sendToServer(
                                new RadarMonitorActionPayload(1,
                                        menu.getBlockPos(), null, 0, false, "", List.of()));
                        btn.active = false;
                        if (btnActivateAll != null)
                            btnActivateAll.active = true;
                    }
                }).withTooltip(Component.translatable("gui.simplelogistics.tooltip.deactivate_all"))
                .withActiveSupplier(() -> cachedActiveCount > 0);

        this.btnView = new ButtonWidget(0, 0, VIEW_BTN_W, VIEW_BTN_H,
                ButtonColor.GREEN, Component.translatable("gui.simplelogistics.view"), btn -> {
                    // Remote view is only entered for a radar in the player's current dimension.
                    // containerTick also greys the button out in the other case.
                    if (primaryRadar != null) {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level != null && primaryRadar.pos().dimension().equals(mc.level.dimension())) {
                            enterRemoteView(primaryRadar.id());
                        }
                    }
                });

        // The open button sits where the search bar appears, and the close button sits at the
        // bar's right end. syncWidgetVisibility shows only one of them at a time.
        this.btnSearchOpen = new ButtonWidget(0, 0, BTN_WIDTH, BTN_HEIGHT,
                ButtonColor.GRAY, ButtonIcon.SEARCH, Component.translatable("gui.simplelogistics.tooltip.search"),
                btn -> openSearch()).withTooltip(Component.translatable("gui.simplelogistics.tooltip.search"));

        this.btnSearchClose = new ButtonWidget(0, 0, BTN_WIDTH, BTN_HEIGHT,
                ButtonColor.GRAY, ButtonIcon.CROSS, Component.translatable("gui.simplelogistics.tooltip.close"),
                btn -> closeSearch()).withTooltip(Component.translatable("gui.simplelogistics.tooltip.close"));

        this.addRenderableWidget(btnActivateAll);
        this.addRenderableWidget(btnDeactivateAll);
        this.addRenderableWidget(btnView);
        this.addRenderableWidget(btnSearchOpen);
        this.addRenderableWidget(btnSearchClose);

        // Places every widget, then asks the server for the radar list, which comes back through
        // updateRadars.
        updateLayout();
        PacketDistributor.sendToServer(new RequestRadarSyncPayload());
    }

    /**
     * Shows the search field and gives it keyboard focus. Focus is taken from the name field so
     * that typing goes to the search.
     */
    private void openSearch() {
        if (!isSearchOpen) {
            isSearchOpen = true;
            searchField.setVisible(true);
            this.setFocused(searchField);
            searchField.setFocused(true);

            if (nameField != null) {
                nameField.setFocused(false);
            }

            updateLayout();
        }
    }

    /**
     * Hides and empties the search field. Because isSearchOpen is now false, refreshLists rebuilds
     * the list unfiltered.
     */
    private void closeSearch() {
        if (isSearchOpen) {
            isSearchOpen = false;
            if (searchField != null) {
                searchField.setVisible(false);
                searchField.setFocused(false);
                searchField.setValue("");
            }
            refreshLists();
            updateLayout();
        }
    }

    /**
     * Shows the config-panel buttons only while a radar is selected and swaps the search open and
     * close buttons. The radius buttons keep the radius within 1 to 9: minus is disabled at 1 and
     * plus at 9.
     */
    private void syncWidgetVisibility() {
        boolean configOpen = primaryRadar != null;

        if (btnView != null)
            btnView.visible = configOpen;
        if (btnMinus != null)
            btnMinus.visible = configOpen;
        if (btnPlus != null)
            btnPlus.visible = configOpen;

        if (btnSearchOpen != null)
            btnSearchOpen.visible = !isRemoteViewing && !isSearchOpen;
        if (btnSearchClose != null)
            btnSearchClose.visible = !isRemoteViewing && isSearchOpen;

        if (btnView != null)
            btnView.active = configOpen;
        if (btnMinus != null)
            btnMinus.active = configOpen && primaryRadar.radius() > 1;
        if (btnPlus != null)
            btnPlus.active = configOpen && primaryRadar.radius() < 9;
    }

    private void updateLayout() {
        // Remote view takes the whole window with its origin at 0,0. Otherwise the screen is
        // centered: a 480-wide window with the panel open gives leftPos = (480 - 439) / 2 = 20.
        if (isRemoteViewing) {
            this.imageWidth = this.width;
            this.imageHeight = this.height;
            this.leftPos = 0;
            this.topPos = 0;
        } else {
            boolean configOpen = primaryRadar != null;
            this.imageWidth = configOpen ? 231 + RADAR_BG_WIDTH : BG_WIDTH;
            this.imageHeight = BG_HEIGHT;
            this.leftPos = (this.width - this.imageWidth) / 2;
            this.topPos = (this.height - this.imageHeight) / 2;
        }

        btnActivateAll.setPosition(leftPos + ACTIVATE_ALL_X, topPos + ACTIVATE_ALL_Y);
        btnDeactivateAll.setPosition(leftPos + DEACTIVATE_ALL_X, topPos + DEACTIVATE_ALL_Y);

        if (btnSearchOpen != null) {
            btnSearchOpen.setPosition(leftPos + SEARCH_BAR_X, topPos + SEARCH_BAR_Y);
        }
        if (btnSearchClose != null) {
            btnSearchClose.setPosition(leftPos + SEARCH_BTN_X, topPos + SEARCH_BTN_Y);
        }

        if (searchField != null) {
            searchField.setX(leftPos + SEARCH_BAR_X + 2);
            searchField.setY(topPos + SEARCH_BAR_Y + 6);
        }

        boolean configOpen = primaryRadar != null;

        // Config panel widgets are placed at fixed offsets from the panel's left edge, leftPos +
        // BG_WIDTH.
        if (configOpen && !isRemoteViewing) {
            nameField.setX(leftPos + BG_WIDTH + 14);
            nameField.setY(topPos + 30);
            nameField.setVisible(true);

            int configX = leftPos + BG_WIDTH;
            int configY = topPos;
            btnView.setPosition(configX + VIEW_BTN_X, configY + VIEW_BTN_Y);
            btnMinus.setPosition(configX + 9, configY + 112);
            btnPlus.setPosition(configX + 45, configY + 112);

            // Each map processor is tied to one radar by the "radar_" + ID key. A new one is made,
            // with pan reset and zoom set to 2, only when the primary radar changes, so repeated
            // layouts keep the player's pan and zoom.
            String mapId = "radar_" + primaryRadar.id().toString();
            if (mapProcessor == null || !mapProcessor.toString().equals(mapId)) {
                if (mapProcessor != null) {
                    mapProcessor.clear();
                }
                mapProcessor = new MapProcessor(mapId);
                mapPanX = 0;
                mapPanY = 0;
                zoom = 2.0;
                requestedChunks.clear();
            }
        } else {
            nameField.setVisible(false);
            // The map is kept during remote view and is only dropped when the panel closes outside
            // it.
            if (mapProcessor != null && !isRemoteViewing) {
                mapProcessor.clear();
                mapProcessor = null;
                requestedChunks.clear();
            }
        }

        syncWidgetVisibility();
    }

    /**
     * Each tick commits a finished name edit, polls the search text, refreshes widget state and
     * checks the View button against the player's dimension.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        if (nameField != null && primaryRadar != null) {
            boolean currentFocus = nameField.isFocused();
            // Focus going from true to false means the player has left the name field. A modified
            // name is sent once, and the flag is cleared so it is not sent again.
            if (lastFocus && !currentFocus) {
                nameField.setHighlightPos(nameField.getCursorPosition());
                if (nameModified) {
                    sendRadarUpdate(primaryRadar.active(), primaryRadar.radius(), nameField.getValue());
                    nameModified = false;
                }
            }
            lastFocus = currentFocus;
        }

        // The search field is polled every tick rather than reacting to key events, so the list
        // updates on the tick after the text changes.
        if (isSearchOpen && searchField != null) {
            String currentSearch = searchField.getValue();
            if (!currentSearch.equals(lastSearchText)) {
                lastSearchText = currentSearch;
                refreshLists();
            }
        }

        syncWidgetVisibility();

        // This runs after syncWidgetVisibility, so the dimension check overrides its active state.
        // The tooltip explains why the button is disabled.
        if (primaryRadar != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isInSameDimension = mc.level != null
                    && primaryRadar.pos().dimension().equals(mc.level.dimension());
            btnView.active = isInSameDimension;
            Component viewTooltip = isInSameDimension
                    ? Component.translatable("gui.simplelogistics.tooltip.view_enter")
                    : Component.translatable("gui.simplelogistics.tooltip.view_dim_error");
            btnView.setTooltip(Tooltip.create(viewTooltip));
        }
    }

    /**
     * On close, remote view is ended so the cursor and hideGui are restored, the map is cleared,
     * and any unsent name edit is sent.
     */
    @Override
    public void removed() {
        super.removed();
        if (isRemoteViewing) {
            exitRemoteView();
        }
        if (mapProcessor != null) {
            mapProcessor.clear();
        }

        if (primaryRadar != null && nameModified) {
            sendRadarUpdate(primaryRadar.active(), primaryRadar.radius(), nameField.getValue());
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is handled in steps: close the context menu, then close a focused search, then
        // leave remote view. Only when none of these applies does the key reach the default
        // handler, which closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (this.contextMenuOpen) {
                this.contextMenuOpen = false;
                return true;
            }

            if (searchField != null && searchField.isFocused()) {
                closeSearch();
                return true;
            }

            if (isRemoteViewing) {
                exitRemoteView();
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        // In remote view only Left and Right are handled. They cycle among radars in the current
        // dimension, and only when there is more than one such radar. Every other key returns
        // false without reaching the default handler.
        if (isRemoteViewing) {
            Minecraft mc = Minecraft.getInstance();
            long sameDimCount = mc.level != null
                    ? radars.stream().filter(radar -> radar.pos().dimension().equals(mc.level.dimension())).count()
                    : 0;

            if (sameDimCount > 1) {
                if (keyCode == GLFW.GLFW_KEY_LEFT) {
                    cycleRemoteView(-1);
                    return true;
                } else if (keyCode == GLFW.GLFW_KEY_RIGHT) {
                    cycleRemoteView(1);
                    return true;
                }
            }
            return false;
        }

        // A focused search field receives every key, so the shortcuts below do not fire while a
        // search is being typed.
        if (searchField != null && searchField.isFocused()) {
            searchField.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }

        // Ctrl+A selects every listed radar. If nothing was primary, the first row becomes primary
        // and anchor so that the config panel opens.
        if (keyCode == GLFW.GLFW_KEY_A && Screen.hasControlDown() && (nameField == null || !nameField.isFocused())
                && !radars.isEmpty()) {
            selectedRadars.clear();
            for (SyncRadarsPayload.RadarEntry r : radars) {
                selectedRadars.add(r.id());
            }
            if (primaryRadar == null) {
                primaryRadar = radars.getFirst();
                anchorRadar = radars.getFirst();
                if (nameField != null) {
                    nameField.setValue(primaryRadar.name());
                    nameField.setVisible(true);
                }
                rebuildChunkCaches(radars, primaryRadar.pos().dimension());
            }
            updateLayout();
            return true;
        }

        // Remaining keys go to the inherited name-field handler along with the primary radar's
        // current state.
        if (nameField != null && nameField.isFocused() && primaryRadar != null) {
            if (handleNameFieldKey(keyCode, scanCode, modifiers, primaryRadar.active(), primaryRadar.radius())) {
                return true;
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typing is ignored in remote view.
        if (isRemoteViewing)
            return false;

        if (searchField != null && searchField.isFocused()) {
            searchField.charTyped(codePoint, modifiers);
            return true;
        }
        // Any character typed into the name field marks it modified, and that flag is what later
        // causes the new name to be sent.
        if (nameField != null && nameField.isFocused()) {
            nameModified = true;
            nameField.charTyped(codePoint, modifiers);
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(@NotNull GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Remote view draws only overlay text and returns before the normal screen, so no panels
        // or widgets appear. With the cursor disabled, the camera turns by the raw cursor delta at
        // 0.15 degrees per unit: 100 units to the right adds 15 to yaw. Pitch is held within -90
        // to 90.
        if (isRemoteViewing) {
            Minecraft mc = Minecraft.getInstance();
            double currentX = mc.mouseHandler.xpos();
            double currentY = mc.mouseHandler.ypos();
            double dx = currentX - lastMouseX;
            double dy = currentY - lastMouseY;
            lastMouseX = currentX;
            lastMouseY = currentY;

            remoteYaw += (float) dx * 0.15f;
            remotePitch += (float) dy * 0.15f;
            remotePitch = Mth.clamp(remotePitch, -90.0F, 90.0F);

            Component title = Component.translatable("gui.simplelogistics.remote_view_active").copy()
                    .withStyle(ChatFormatting.BOLD);
            Component subtitle = Component.translatable("gui.simplelogistics.remote_view_esc");

            // The title is drawn under a 1.5 scale, so its 6,6 position lands at 9,9 on screen.
            gui.pose().pushPose();
            gui.pose().scale(1.5f, 1.5f, 1.0f);
            gui.drawString(this.font, title, 6, 6, 0xFF5555, true);
            gui.pose().popPose();

            gui.drawString(this.font, subtitle, gui.guiWidth() - this.font.width(subtitle) - 10, 10, 0xAAAAAA, true);

            if (!radars.isEmpty()) {
                Component navText = getNavText();

                // Coordinates here are divided by the 1.5 scale. guiWidth / 3 scaled back up is
                // the horizontal center, and (guiHeight - 30) / 1.5 scaled back up sits 30 pixels
                // above the bottom.
                gui.pose().pushPose();
                gui.pose().scale(1.5f, 1.5f, 1.0f);
                gui.drawCenteredString(this.font, navText, (int) (gui.guiWidth() / 3.0f),
                        (int) ((gui.guiHeight() - 30) / 1.5f), 0xFFFFFF);
                gui.pose().popPose();
            }
            return;
        }

        // While the context menu is open, the screen renders with the mouse at -1,-1 so widgets
        // and rows underneath show no hover, and tooltips are skipped.
        boolean isAnyOverlayVisible = this.contextMenuOpen;

        if (isAnyOverlayVisible) {
            super.render(gui, -1, -1, partialTick);
        } else {
            super.render(gui, mouseX, mouseY, partialTick);
        }

        if (this.contextMenuOpen) {
            gui.pose().pushPose();
            // Z 400 lifts the menu above the items and widgets the screen has already drawn.
            gui.pose().translate(0, 0, 400);

            // With more than one radar selected and the menu opened on one of them, the menu
            // offers activate and deactivate for the whole selection. Otherwise it offers a single
            // toggle for that row. mouseClicked rebuilds the same options to hit test them.
            boolean multiple = selectedRadars.size() > 1 && contextRadar != null
                    && selectedRadars.contains(contextRadar.id());
            List<Component> options = new ArrayList<>();
            if (multiple) {
                options.add(Component.translatable("gui.simplelogistics.activate_selected"));
                options.add(Component.translatable("gui.simplelogistics.deactivate_selected"));
            } else if (contextRadar != null) {
                options.add(Component.translatable(
                        contextRadar.active() ? "gui.simplelogistics.deactivate" : "gui.simplelogistics.activate"));
            }
            int maxTextWidth = 0;
            for (Component c : options)
                maxTextWidth = Math.max(maxTextWidth, font.width(c));
            // The menu is the widest label + 12 wide and 4 + 12 per option tall; two options with
            // a widest label of 80 give a 92 x 28 menu.
            int menuWidth = maxTextWidth + 12;
            int menuHeight = 4 + options.size() * 12;
            UIUtils.renderNineSlice(gui, RIGHT_CLICK_WINDOW_TEX, this.contextMenuX, this.contextMenuY, menuWidth,
                    menuHeight);

            for (int i = 0; i < options.size(); i++) {
                // Options are 12 pixels tall starting 2 pixels below the menu top, which matches
                // the index math in mouseClicked.
                int hoverY = mouseY - this.contextMenuY - 2;
                boolean hovered = hoverY >= i * 12 && hoverY < (i + 1) * 12
                        && mouseX >= this.contextMenuX + 2 && mouseX <= this.contextMenuX + menuWidth - 2;
                if (hovered) {
                    gui.fill(this.contextMenuX + 2, this.contextMenuY + 2 + i * 12,
                            this.contextMenuX + menuWidth - 2, this.contextMenuY + 14 + i * 12, 0x40FFFFFF);
                }
                gui.drawString(font, options.get(i), this.contextMenuX + 6, this.contextMenuY + 4 + i * 12, 0x404040,
                        false);
            }
            gui.pose().popPose();
        }

        if (!isAnyOverlayVisible) {
            this.renderTooltip(gui, mouseX, mouseY);
        }
    }

    /**
     * Returns the viewed radar's name, wrapped in arrows only when the current dimension has more
     * than one radar. That is the same condition under which keyPressed lets Left and Right cycle.
     * "Unknown" is shown when the viewed radar is not in the list.
     */
    @NotNull
    private Component getNavText() {
        String currentRadarName = "Unknown";
        Minecraft mc = Minecraft.getInstance();
        long sameDimCount = 0;
        for (SyncRadarsPayload.RadarEntry r : radars) {
            if (mc.level != null && r.pos().dimension().equals(mc.level.dimension())) {
                sameDimCount++;
            }
            if (r.id().equals(remoteRadarId)) {
                currentRadarName = r.name();
            }
        }

        return sameDimCount > 1 ? Component.literal("< " + currentRadarName + " >")
                : Component.literal(currentRadarName);
    }

    /**
     * Draws the list screen: the stats text, the scrollbar, the radar rows and, when a radar is
     * selected, the config panel with its controls and map.
     */
    @Override
    protected void renderBg(@NotNull GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        graphics.blit(BACKGROUND, leftPos, topPos, 0, 0, BG_WIDTH, BG_HEIGHT);

        if (isSearchOpen && !isRemoteViewing) {
            graphics.blit(SEARCH_BAR_BG, leftPos + SEARCH_BAR_X, topPos + SEARCH_BAR_Y, 0, 0, SEARCH_BAR_W,
                    SEARCH_BAR_H, SEARCH_BAR_W, SEARCH_BAR_H);
        }

        Component totalRadarsText = Component.translatable("gui.simplelogistics.total_radars");
        Component loadedChunksText = Component.translatable("gui.simplelogistics.loaded_chunks");

        // The numbers line up in a column just after the wider of the two labels.
        int maxTextWidth = Math.max(font.width(totalRadarsText), font.width(loadedChunksText));
        int numAlignX = leftPos + TEXT_STATS_X + maxTextWidth + 8;
        int lineSpacing = 12;

        graphics.drawString(font, totalRadarsText, leftPos + TEXT_STATS_X, topPos + TEXT_STATS_Y, 0x404040, false);
        // The radar total counts the filtered list, while the chunk figure below is computed from
        // all radars.
        graphics.drawString(font, String.valueOf(radars.size()), numAlignX, topPos + TEXT_STATS_Y, 0x404040, false);

        graphics.drawString(font, loadedChunksText, leftPos + TEXT_STATS_X, topPos + TEXT_STATS_Y + lineSpacing,
                0x404040, false);

        // The chunk figure turns red only when a limit is known and the estimate exceeds it.
        boolean overLimit = currentChunkLimit != -1 && cachedLoadedChunks > currentChunkLimit;
        int chunksColor = overLimit ? 0xFF5555 : 0x404040;

        String currentChunksStr = String.valueOf(cachedLoadedChunks);
        graphics.drawString(font, currentChunksStr, numAlignX, topPos + TEXT_STATS_Y + lineSpacing, chunksColor,
                false);

        if (currentChunkLimit != -1) {
            int currentChunksWidth = font.width(currentChunksStr);
            String maxText = " (max " + currentChunkLimit + ")";
            graphics.drawString(font, maxText, numAlignX + currentChunksWidth, topPos + TEXT_STATS_Y + lineSpacing,
                    chunksColor, false);
        }

        // The thumb starts 1 pixel below the track top and moves down up to 152 pixels. At
        // scrollOffs 1, its 15-pixel sprite ends at pixel 168 of the 169-pixel track.
        int thumbY = topPos + SCROLL_Y + 1 + (int) (scrollOffs * 152.0f);
        graphics.blitSprite(SCROLLER_SPRITE, leftPos + SCROLL_X + 1, thumbY, 12, 15);

        graphics.enableScissor(leftPos + LIST_X, topPos + LIST_Y, leftPos + LIST_X + LIST_WIDTH,
                topPos + LIST_Y + LIST_HEIGHT);

        // Pixel scroll is the fraction times the overflow. For example, 12 radars take 240 pixels,
        // 71 more than the list, so scrollOffs 0.5 scrolls 35 pixels. With eight or fewer rows the
        // overflow is 0 and nothing scrolls.
        int totalHeight = radars.size() * ELEMENT_HEIGHT;
        int maxScroll = Math.max(0, totalHeight - LIST_HEIGHT);
        int scrollOffsetPixels = (int) (scrollOffs * maxScroll);

        for (int i = 0; i < radars.size(); i++) {
            SyncRadarsPayload.RadarEntry radar = radars.get(i);
            int itemY = topPos + LIST_Y + (i * ELEMENT_HEIGHT) - scrollOffsetPixels;

            // Rows entirely outside the list area are skipped, and the scissor clips the rows that
            // are partly visible.
            if (itemY + ELEMENT_HEIGHT < topPos + LIST_Y || itemY > topPos + LIST_Y + LIST_HEIGHT)
                continue;

            // Row backgrounds alternate by position in the filtered list, and selected rows get an
            // overlay on top.
            ResourceLocation elementBg = (i % 2 == 0) ? LIST_ELEMENT_1 : LIST_ELEMENT_2;
            graphics.blit(elementBg, leftPos + LIST_X, itemY, 0, 0, LIST_WIDTH, ELEMENT_HEIGHT, LIST_WIDTH,
                    ELEMENT_HEIGHT);

            if (selectedRadars.contains(radar.id())) {
                RenderSystem.enableBlend();
                graphics.blit(LIST_ELEMENT_SELECTED, leftPos + LIST_X, itemY, 0f, 0f, LIST_WIDTH, ELEMENT_HEIGHT,
                        LIST_WIDTH, ELEMENT_HEIGHT);
                RenderSystem.disableBlend();
            }

            int iconX = leftPos + LIST_X + 2;
            int iconY = itemY + 2;

            boolean isHoveringRow = mouseX >= leftPos + LIST_X && mouseX < leftPos + LIST_X + LIST_WIDTH
                    && mouseY >= itemY && mouseY < itemY + ELEMENT_HEIGHT;
            if (isHoveringRow) {
                graphics.fill(leftPos + LIST_X + 1, itemY + 1, leftPos + LIST_X + LIST_WIDTH - 1,
                        itemY + ELEMENT_HEIGHT - 1, 0x40FFFFFF);
            }

            // The LED is drawn at z 200 so it sits over the item icon. Suspended takes precedence
            // over active when choosing its texture.
            graphics.renderItem(RADAR_STACK, iconX, iconY);
            graphics.pose().pushPose();
            graphics.pose().translate(0f, 0f, 200);

            ResourceLocation ledTex = radar.suspended() ? SUSPENDED_LED : (radar.active() ? ACTIVE_LED : INACTIVE_LED);
            graphics.blit(ledTex, leftPos + LIST_X + 13, itemY + 3, 0, 0, 4, 4, 4, 4);
            graphics.pose().popPose();

            graphics.drawString(font, radar.name(), leftPos + LIST_X + 21, itemY + 6, 0xFFFFFF, true);
        }
        graphics.disableScissor();

        if (primaryRadar != null) {
            int configX = leftPos + BG_WIDTH;
            int configY = topPos;

            graphics.blit(RADAR_BACKGROUND, configX, configY, 0, 0, RADAR_BG_WIDTH, RADAR_BG_HEIGHT, 256, 256);

            dummyRadar.setEnabled(primaryRadar.active());
            dummyRadar.setSuspended(primaryRadar.suspended());
            renderOwnerName(graphics, primaryRadar.owner(), configX + 128 + 69, configY + 7);

            renderRadarControls(graphics, configX, configY, primaryRadar.active(), primaryRadar.suspended(),
                    primaryRadar.radius(),
                    dummyRadar, partialTick, mouseX, mouseY);

            renderMapArea(graphics, configX, configY, primaryRadar, radars, mouseX, mouseY);
        }
    }

    /**
     * Estimates how many chunks the active radars in the full list load: radius squared for each
     * radar's own area, plus each extra chunk outside that area. An active radius 3 radar with two
     * extra chunks, one of them inside its bounds, counts 9 + 1 = 10. Inactive radars count
     * nothing.
     */
    private int calculateLoadedChunks() {
        int totalRequested = 0;
        for (SyncRadarsPayload.RadarEntry entry : allRadars) {
            if (entry.active()) {
                int baseChunks = entry.radius() * entry.radius();
                // The area is centered on centerPos when it is set, otherwise on the block
                // position. The bounds array is read as min X, max X, min Z, max Z, all inclusive.
                GlobalPos loadPos = entry.centerPos() != null ? entry.centerPos() : entry.pos();
                int[] bounds = RadarManager.getRadarBounds(loadPos.pos(), entry.radius());

                // extra chunks inside the radar's own area are already counted
                int extraCount = 0;
                if (entry.extraChunks() != null) {
                    for (ChunkPos cp : entry.extraChunks()) {
                        if (cp.x < bounds[0] || cp.x > bounds[1] || cp.z < bounds[2] || cp.z > bounds[3]) {
                            extraCount++;
                        }
                    }
                }
                totalRequested += baseChunks + extraCount;
            }
        }
        return totalRequested;
    }

    /**
     * Handles clicks in order: ignore in remote view, unfocus the search, the context menu,
     * collapsing a multi-selection, name and search field focus, committing a name edit, the
     * scrollbar, list rows, the map and panel, and finally the default widgets. Each step that
     * handles the click returns early, so later steps only see clicks nothing else claimed.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isRemoteViewing)
            return false;

        // Remembered so that, if the default handler below opens the search through its button,
        // the field can be focused afterwards.
        boolean wasSearchOpen = isSearchOpen;

        if (isSearchOpen) {
            boolean inSearchBar = mouseX >= leftPos + SEARCH_BAR_X && mouseX <= leftPos + SEARCH_BAR_X + SEARCH_BAR_W
                    && mouseY >= topPos + SEARCH_BAR_Y && mouseY <= topPos + SEARCH_BAR_Y + SEARCH_BAR_H;
            boolean inSearchBtnClose = mouseX >= leftPos + SEARCH_BTN_X && mouseX <= leftPos + SEARCH_BTN_X + BTN_WIDTH
                    && mouseY >= topPos + SEARCH_BTN_Y && mouseY <= topPos + SEARCH_BTN_Y + BTN_HEIGHT;

            // A click outside the search bar and its close button unfocuses the search field but
            // leaves it open with its text.
            if (!inSearchBar && !inSearchBtnClose && searchField != null && searchField.isFocused()) {
                searchField.setFocused(false);
            }
        }

        boolean wasFocused = nameField != null && nameField.isFocused();

        // The options are rebuilt exactly as in render so the menu size matches what was drawn.
        if (contextMenuOpen) {
            boolean multiple = selectedRadars.size() > 1 && contextRadar != null
                    && selectedRadars.contains(contextRadar.id());
            int numOptions = multiple ? 2 : 1;
            List<Component> options = new ArrayList<>();
            if (multiple) {
                options.add(Component.translatable("gui.simplelogistics.activate_selected"));
                options.add(Component.translatable("gui.simplelogistics.deactivate_selected"));
            } else if (contextRadar != null) {
                options.add(Component.translatable(
                        contextRadar.active() ? "gui.simplelogistics.deactivate" : "gui.simplelogistics.activate"));
            }

            int maxTextWidth = 0;
            for (Component c : options)
                maxTextWidth = Math.max(maxTextWidth, font.width(c));
            int menuWidth = maxTextWidth + 12;
            int menuHeight = 4 + numOptions * 12;

            if (mouseX >= this.contextMenuX && mouseX <= this.contextMenuX + menuWidth
                    && mouseY >= this.contextMenuY && mouseY <= this.contextMenuY + menuHeight) {
                if (button == 0) {
                    // The option index comes from the click: a menu at y 100 clicked at y 117
                    // gives (117 - 100 - 2) / 12 = 1, the second option.
                    int optionIndex = (int) (mouseY - this.contextMenuY - 2) / 12;
                    if (optionIndex >= 0 && optionIndex < numOptions) {
                        if (multiple) {
                            if (optionIndex == 0) {
                                // action 3: activate selected
                                PacketDistributor.sendToServer(
                                        new RadarMonitorActionPayload(3,
                                                menu.getBlockPos(), null, 0, true, "", new ArrayList<>(selectedRadars)));
                            } else {
                                // action 4: deactivate selected
                                PacketDistributor.sendToServer(
                                        new RadarMonitorActionPayload(4,
                                                menu.getBlockPos(), null, 0, false, "", new ArrayList<>(selectedRadars)));
                            }
                        } else if (contextRadar != null) {
                            // action 2: update a single radar
                            PacketDistributor.sendToServer(
                                    new RadarMonitorActionPayload(2,
                                            menu.getBlockPos(), contextRadar.id(), contextRadar.radius(),
                                            !contextRadar.active(), contextRadar.name(), List.of()));
                        }

                        this.contextMenuOpen = false;
                        this.playClickSound();
                        return true;
                    }
                }
            } else {
                // A click outside the menu closes it. Left and right clicks are consumed so they
                // do not also act on whatever lies beneath; other buttons fall through.
                this.contextMenuOpen = false;
                if (button == 0 || button == 1)
                    return true;
            }
        }

        boolean inList = mouseX >= leftPos + LIST_X && mouseX < leftPos + LIST_X + LIST_WIDTH
                && mouseY >= topPos + LIST_Y && mouseY < topPos + LIST_Y + LIST_HEIGHT;
        boolean inScroll = mouseX >= leftPos + SCROLL_X && mouseX < leftPos + SCROLL_X + SCROLL_WIDTH
                && mouseY >= topPos + SCROLL_Y && mouseY < topPos + SCROLL_Y + SCROLL_HEIGHT;

        // Clicking outside the list and scrollbar collapses a multi-selection to just the primary
        // radar.
        if (!inList && !inScroll) {
            if (selectedRadars.size() > 1) {
                selectedRadars.clear();
                if (primaryRadar != null) {
                    selectedRadars.add(primaryRadar.id());
                }
                updateLayout();
            }
        }

        // The first click on an unfocused name field focuses it with the whole text selected
        // (highlight at 0, cursor at the end). A click on an already focused field goes to the
        // default handler, which moves the cursor.
        if (nameField != null && nameField.isMouseOver(mouseX, mouseY)) {
            if (!wasFocused) {
                this.setFocused(nameField);
                nameField.setFocused(true);
                nameField.setHighlightPos(0);
                nameField.setCursorPosition(nameField.getValue().length());
                this.playClickSound();
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (searchField != null && searchField.visible && searchField.isMouseOver(mouseX, mouseY)) {
            if (!searchField.isFocused()) {
                this.setFocused(searchField);
                searchField.setFocused(true);
                searchField.setHighlightPos(0);
                searchField.setCursorPosition(searchField.getValue().length());
                this.playClickSound();
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Any other click while the name field is focused commits the edit, just as losing focus
        // does in containerTick. lastFocus is cleared so containerTick does not send it a second
        // time.
        if (nameField != null && nameField.isFocused()) {
            nameField.setFocused(false);
            nameField.setHighlightPos(nameField.getCursorPosition());
            if (primaryRadar != null && nameModified) {
                sendRadarUpdate(primaryRadar.active(), primaryRadar.radius(), nameField.getValue());
                nameModified = false;
                lastFocus = false;
            }
        }

        // A left click on the track starts the thumb drag handled in mouseDragged. Other buttons
        // are consumed with no effect.
        if (mouseX >= leftPos + SCROLL_X && mouseX < leftPos + SCROLL_X + SCROLL_WIDTH
                && mouseY >= topPos + SCROLL_Y && mouseY < topPos + SCROLL_Y + SCROLL_HEIGHT) {
            if (button == 0)
                scrolling = true;
            return true;
        }

        int maxScroll = Math.max(0, (radars.size() * ELEMENT_HEIGHT) - LIST_HEIGHT);
        int scrollOffsetPixels = (int) (scrollOffs * maxScroll);

        if (mouseX >= leftPos + LIST_X && mouseX < leftPos + LIST_X + LIST_WIDTH
                && mouseY >= topPos + LIST_Y && mouseY < topPos + LIST_Y + LIST_HEIGHT) {
            // The row index comes from the click: with the list top at 158, a click at y 200 with
            // 35 pixels scrolled gives (42 + 35) / 20 = 3, the fourth row.
            int index = ((int) mouseY - (topPos + LIST_Y) + scrollOffsetPixels) / ELEMENT_HEIGHT;
            if (index >= 0 && index < radars.size()) {
                SyncRadarsPayload.RadarEntry clickedRadar = radars.get(index);

                if (button == 0) {
                    this.playClickSound();
                    boolean isCtrl = Screen.hasControlDown();
                    boolean isShift = Screen.hasShiftDown();

                    // The anchor is looked up by ID in the current list. It may be missing after a
                    // search or a sync, and then a shift-click acts like a click without shift.
                    int anchorIndex = -1;
                    if (anchorRadar != null) {
                        for (int i = 0; i < radars.size(); i++) {
                            if (radars.get(i).id().equals(anchorRadar.id())) {
                                anchorIndex = i;
                                break;
                            }
                        }
                    }

                    // Shift selects the rows from the anchor to the clicked row, replacing the
                    // selection unless Ctrl is also held. The anchor stays put, so further
                    // shift-clicks extend from the same row.
                    if (isShift && anchorIndex != -1) {
                        int min = Math.min(anchorIndex, index);
                        int max = Math.max(anchorIndex, index);
                        if (!isCtrl)
                            selectedRadars.clear();
                        for (int i = min; i <= max; i++) {
                            selectedRadars.add(radars.get(i).id());
                        }
                        primaryRadar = clickedRadar;
                    } else if (isCtrl) {
                        if (selectedRadars.contains(clickedRadar.id())) {
                            selectedRadars.remove(clickedRadar.id());
                            if (primaryRadar != null && primaryRadar.id().equals(clickedRadar.id())) {
                                primaryRadar = selectedRadars.isEmpty() ? null
                                        : radars.stream()
                                                .filter(r -> r.id().equals(selectedRadars.iterator().next()))
                                                .findFirst().orElse(null);
                            }
                        } else {
                            selectedRadars.add(clickedRadar.id());
                            if (primaryRadar == null)
                                primaryRadar = clickedRadar;
                        }
                        anchorRadar = clickedRadar;
                    } else {
                        selectedRadars.clear();
                        selectedRadars.add(clickedRadar.id());
                        primaryRadar = clickedRadar;
                        anchorRadar = clickedRadar;
                    }

                    // Any selection change reloads the name field from the primary radar and
                    // discards the unsent-edit flag.
                    if (primaryRadar != null) {
                        if (nameField != null) {
                            nameField.setValue(primaryRadar.name());
                        }
                        rebuildChunkCaches(radars, primaryRadar.pos().dimension());
                    }
                    nameModified = false;
                    updateLayout();
                    return true;
                } else if (button == 1) {
                    this.contextRadar = clickedRadar;
                    this.contextMenuOpen = true;
                    this.contextMenuX = (int) mouseX;
                    this.contextMenuY = (int) mouseY;
                    return true;
                }
            }
        }

        // The map is a 128 x 128 area at offset 69, 47 in the config panel. Each other radar in
        // the same dimension is drawn at the map center plus its block offset from the primary
        // center times zoom, and a click within 8 x zoom x 0.4 pixels selects it. At zoom 2, a
        // radar 10 blocks east sits 20 pixels right of center with a 6.4-pixel hit range. A click
        // on empty map starts panning.
        if (button == 0 && primaryRadar != null) {
            int cX = leftPos + BG_WIDTH;
            int cY = topPos;
            int screenMapX = cX + 69;
            int screenMapY = cY + 47;

            if (mouseX >= screenMapX && mouseX <= screenMapX + 128 && mouseY >= screenMapY
                    && mouseY <= screenMapY + 128) {
                double centerX = screenMapX + 64.0 + mapPanX;
                double centerY = screenMapY + 64.0 + mapPanY;
                BlockPos displayBlockPos = primaryRadar.centerPos().pos();
                float itemScale = (float) (zoom * 0.4);
                double hitRange = 8.0f * itemScale;

                boolean clickedMapRadar = false;
                for (SyncRadarsPayload.RadarEntry radar : radars) {
                    if (radar.id().equals(primaryRadar.id()))
                        continue;
                    if (!radar.centerPos().dimension().equals(primaryRadar.pos().dimension()))
                        continue;

                    double rScreenX = centerX + (radar.centerPos().pos().getX() - displayBlockPos.getX()) * zoom;
                    double rScreenY = centerY + (radar.centerPos().pos().getZ() - displayBlockPos.getZ()) * zoom;

                    if (mouseX >= rScreenX - hitRange && mouseX <= rScreenX + hitRange
                            && mouseY >= rScreenY - hitRange && mouseY <= rScreenY + hitRange) {
                        selectedRadars.clear();
                        selectedRadars.add(radar.id());
                        primaryRadar = radar;
                        anchorRadar = radar;

                        if (nameField != null) {
                            nameField.setValue(primaryRadar.name());
                        }

                        nameModified = false;
                        this.playClickSound();
                        updateLayout();
                        rebuildChunkCaches(radars, primaryRadar.pos().dimension());
                        clickedMapRadar = true;
                        break;
                    }
                }

                if (clickedMapRadar) {
                    return true;
                }

                isDragging = true;
                return true;
            }

            // Outside the map, clicks go to the inherited panel handler along with the primary
            // radar's state.
            if (handleRadarPanelClick(cX, cY, mouseX, mouseY, primaryRadar.active(), primaryRadar.radius()))
                return true;
        }

        boolean result = super.mouseClicked(mouseX, mouseY, button);

        if (!wasSearchOpen && isSearchOpen && searchField != null) {
            this.setFocused(searchField);
            searchField.setFocused(true);
            searchField.setHighlightPos(0);
            searchField.setCursorPosition(searchField.getValue().length());
        }

        return result;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Map panning adds the drag delta to the pan offsets directly, in screen pixels.
        if (isDragging) {
            mapPanX += dragX;
            mapPanY += dragY;
            return true;
        }
        // Thumb dragging maps the cursor to a fraction so that the thumb's center follows it: y at
        // track top + 7.5 gives 0, and y at track top + 161.5 gives 1.
        if (scrolling) {
            scrollOffs = Mth.clamp((((float) mouseY - topPos - SCROLL_Y - 7.5f) / (SCROLL_HEIGHT - 15.0f)), 0.0f,
                    1.0f);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends both map panning and thumb dragging.
        isDragging = false;
        scrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public int getGuiLeft() {
        return leftPos;
    }

    @Override
    public int getGuiTop() {
        return topPos;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel is ignored while the context menu is open.
        if (contextMenuOpen)
            return false;

        if (isRemoteViewing) {
            // In remote view the wheel sets the camera distance, 1.5 per step and held within 2 to
            // 30. From 8, one step up gives 6.5.
            remoteDistance = Mth.clamp(remoteDistance - scrollY * 1.5, 2.0, 30.0);
            return true;
        }

        // With the panel open, the inherited handler gets the first chance to use the wheel.
        if (primaryRadar != null) {
            if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
                return true;
        }

        int max = radars.size();
        // The list only scrolls past eight rows, by about one row per wheel step. With 12 radars,
        // each step moves scrollOffs by 1/4, about 18 of the 71 overflow pixels.
        if (max > 8) {
            scrollOffs = Mth.clamp(
                    (float) (scrollOffs - (scrollY / (max - 8))),
                    0.0f, 1.0f);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Sends the given settings for the primary radar as action 2, and sends nothing when no radar
     * is selected. This class calls it to commit name edits, passing the radar's current active
     * state and radius.
     */
    @Override
    public void sendRadarUpdate(boolean active, int radius, String name) {
        if (this.primaryRadar == null)
            return;
        // action 2: update a single radar
        PacketDistributor.sendToServer(new RadarMonitorActionPayload(
                2, menu.getBlockPos(), this.primaryRadar.id(),
                radius, active, name, List.of()));
    }

    /**
     * Starts looking through a radar. It resets the camera, saves the player's hideGui setting and
     * then hides the HUD, and disables the cursor so mouse movement is unbounded. The current
     * cursor position is stored so the first frame's delta is zero. updateLayout switches to
     * full-window size before the server is told to start the view.
     */
    private void enterRemoteView(UUID radarId) {
        isRemoteViewing = true;
        remoteRadarId = radarId;
        this.exactRemotePos = null;
        this.prevExactRemotePos = null;
        remoteYaw = 0;
        remotePitch = 45;
        remoteDistance = 8.0;

        Minecraft mc = Minecraft.getInstance();
        wasHideGui = mc.options.hideGui;
        mc.options.hideGui = true;
        long window = mc.getWindow().getWindow();
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        lastMouseX = mc.mouseHandler.xpos();
        lastMouseY = mc.mouseHandler.ypos();

        updateLayout();
        PacketDistributor.sendToServer(new SetRemoteViewPayload(radarId, true));
    }

    /**
     * Undoes enterRemoteView and makes the last viewed radar, which cycling may have changed, the
     * only selected and primary radar. The server is told to stop viewing before the ID is
     * cleared.
     */
    private void exitRemoteView() {
        isRemoteViewing = false;
        Minecraft mc = Minecraft.getInstance();
        mc.options.hideGui = wasHideGui;
        long window = mc.getWindow().getWindow();
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);

        if (remoteRadarId != null) {
            for (SyncRadarsPayload.RadarEntry r : radars) {
                if (r.id().equals(remoteRadarId)) {
                    primaryRadar = r;
                    selectedRadars.clear();
                    selectedRadars.add(r.id());

                    if (nameField != null)
                        nameField.setValue(r.name());
                    break;
                }
            }

            PacketDistributor.sendToServer(new SetRemoteViewPayload(remoteRadarId, false));
            remoteRadarId = null;
            this.exactRemotePos = null;
            this.prevExactRemotePos = null;
        }
        updateLayout();
    }

    /**
     * Moves the view to the previous or next listed radar in the player's dimension, in list
     * order. It resets the camera and announces the new radar to the server.
     */
    private void cycleRemoteView(int direction) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || radars.isEmpty())
            return;

        List<SyncRadarsPayload.RadarEntry> sameDimensionRadars = radars.stream()
                .filter(r -> r.pos().dimension().equals(mc.level.dimension())).toList();
        if (sameDimensionRadars.isEmpty())
            return;

        SyncRadarsPayload.RadarEntry nextRadar = getRadarEntry(direction, sameDimensionRadars);

        remoteRadarId = nextRadar.id();
        this.exactRemotePos = null;
        this.prevExactRemotePos = null;
        remoteYaw = 0;
        remotePitch = 45;
        remoteDistance = 8.0;

        PacketDistributor.sendToServer(new SetRemoteViewPayload(remoteRadarId, true));
    }

    /**
     * Wraps around the list: with three radars, Left from index 0 gives (0 - 1 + 3) % 3 = 2. When
     * the viewed radar is not among them, counting starts from index 0, so Right lands on index 1.
     */
    private SyncRadarsPayload.RadarEntry getRadarEntry(int direction,
            List<SyncRadarsPayload.RadarEntry> sameDimensionRadars) {
        int currentIndex = -1;
        for (int i = 0; i < sameDimensionRadars.size(); i++) {
            if (sameDimensionRadars.get(i).id().equals(remoteRadarId)) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex == -1)
            currentIndex = 0;
        int newIndex = (currentIndex + direction + sameDimensionRadars.size()) % sameDimensionRadars.size();

        return sameDimensionRadars.get(newIndex);
    }

    /**
     * Returns the viewed radar's block position from the filtered list, or null when not viewing
     * or when that radar is not listed.
     */
    public GlobalPos getRemoteRadarPos() {
        if (remoteRadarId == null)
            return null;
        for (SyncRadarsPayload.RadarEntry r : radars) {
            if (r.id().equals(remoteRadarId))
                return r.pos();
        }
        return null;
    }
}
