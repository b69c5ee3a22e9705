/*
 * Client-side editor for the filter on one side of a pipe. It shows the filter's items in a
 * scrollable grid and its tags and attributes in a scrollable list, and it offers overlays for
 * adding items and tags and for saving or loading filters. The screen never changes the filter
 * itself: every edit becomes an UpdatePipeFilterPayload carrying an action code, and the live
 * filter is read from the pipe block entity on each getFilter call. containerTick compares a hash
 * of that filter and the search text with the last values seen, and rebuilds the cached preview
 * and tag lists when either changes. Rendering and all mouse and key input go to the first visible
 * overlay in the fixed order save, load, tag, item, and reach the panel only when none of them
 * takes the event.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.client.PipeLogisticsScreen;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilterMenu;
import com.zenlatec.simplelogistics.content.pipes.filter.UpdatePipeFilterPayload;
import com.zenlatec.simplelogistics.core.client.ui.GlobalMessageOverlay;
import com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay;
import com.zenlatec.simplelogistics.core.client.ui.TagSelectionOverlay;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.client.widget.TopTabButtonWidget;
import com.zenlatec.simplelogistics.core.util.SearchUtils;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Every X/Y layout constant below is an offset from the panel origin ((width - imageWidth) / 2,
 * (height - imageHeight) / 2). Each method recomputes that origin the same way instead of storing
 * it.
 */
public class PipeFilterScreen extends AbstractContainerScreen<PipeFilterMenu> {

    /**
     * Blitted as a full 256x256 image from the offset BG_OFFSET_X/Y, so the one texture also
     * covers the sidebar column and the tab strip outside the 200x159 panel.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/pipe_filter_settings.png");

    /**
     * The vanilla creative-inventory scroller sprite is reused for both the item-grid thumb and
     * the tag-list thumb.
     */
    private static final ResourceLocation SCROLLER_SPRITE =
            ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");

    /**
     * Nine-sliced by UIUtils to draw the search bar background when search is open.
     */
    private static final ResourceLocation SLOT_TEX =
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot.png");

    // --- Layout & Dimensions ---
    private static final int GUI_WIDTH = 200;
    /**
     * Panel size is assigned to imageWidth/imageHeight in the constructor, and every centring
     * calculation uses those fields.
     */
    private static final int GUI_HEIGHT = 159;
    private static final int TEX_SIZE = 256;
    /**
     * The texture is drawn 16 px left of and 19 px above the panel origin, which is where the
     * sidebar buttons (SIDEBAR_X = -16) and the top tabs (y - 19) sit.
     */
    private static final int BG_OFFSET_X = 16;
    private static final int BG_OFFSET_Y = 19;

    /**
     * Square button size, also used by isHoveringButton for the manual search-button hit tests.
     */
    private static final int BTN_SIZE = 14;

    private static final int BTN_EXIT_X = 180;
    private static final int BTN_EXIT_Y = 5;

    /**
     * The mode toggle shares the top-left corner with the search bar (SEARCH_BAR_X/Y), which is
     * why the toggle is hidden while search is open.
     */
    private static final int BTN_MODE_X = 6;
    private static final int BTN_MODE_Y = 5;

    private static final int BTN_RESET_X = 119;
    private static final int BTN_RESET_Y = 5;
    private static final int BTN_RESET_W = 40;

    private static final int BTN_ADD_ITEM_X = 119;
    private static final int BTN_ADD_ITEM_Y = 24;

    private static final int BTN_ADD_TAG_X = 119;
    private static final int BTN_ADD_TAG_Y = 43;

    /**
     * The open and close search buttons are placed at the same spot, and only one of them is
     * visible at a time.
     */
    private static final int SEARCH_BTN_X = 100;
    private static final int SEARCH_BTN_Y = 5;

    private static final int SEARCH_BAR_X = 6;
    private static final int SEARCH_BAR_Y = 5;
    private static final int SEARCH_BAR_W = 90;
    private static final int SEARCH_BAR_H = 14;

    /**
     * Negative X puts the copy, paste, save and load buttons to the left of the panel.
     */
    private static final int SIDEBAR_X = -16;
    private static final int SIDEBAR_COPY_Y = 6;
    private static final int SIDEBAR_PASTE_Y = 25;
    private static final int SIDEBAR_SAVE_Y = 114;
    private static final int SIDEBAR_LOAD_Y = 133;

    private static final int TEXT_MODE_X = 25;
    private static final int TEXT_MODE_Y = 9;

    private static final int TEXT_ADD_ITEM_X = 136;
    private static final int TEXT_ADD_ITEM_Y = 27;

    private static final int TEXT_ADD_TAG_X = 136;
    private static final int TEXT_ADD_TAG_Y = 46;

    /**
     * Grid cells are 18 px apart, and each item is drawn 1 px inside its cell.
     */
    private static final int GRID_START_X = 6;
    private static final int GRID_START_Y = 24;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_RENDER_OFFSET = 1;
    private static final int GRID_COLS = 5;
    private static final int GRID_ROWS = 7;
    /**
     * 5 x 7 = 35 cells are visible. Anything beyond that is reached by scrolling whole rows.
     */
    private static final int MAX_GRID_ITEMS = GRID_COLS * GRID_ROWS;
    /**
     * Matches the 16 px item sprite, so the exception tint covers exactly the drawn item.
     */
    private static final int EXCEPTION_OVERLAY_SIZE = 16;

    /**
     * Clicks are tested against the track size (11x123), while the thumb is drawn 12x15.
     */
    private static final int SCROLL_TRACK_X = 101;
    private static final int SCROLL_TRACK_Y = 25;
    private static final int SCROLL_TRACK_W = 11;
    private static final int SCROLL_TRACK_H = 123;
    private static final int SCROLL_THUMB_W = 12;
    private static final int SCROLL_THUMB_H = 15;
    /**
     * 123 - 15 = 108 px of thumb travel. scrollOffs in 0..1 maps linearly onto it.
     */
    private static final float SCROLL_RANGE = SCROLL_TRACK_H - SCROLL_THUMB_H;

    private static final int TAG_AREA_X = 119;
    private static final int TAG_AREA_Y = 67;
    private static final int TAG_AREA_W = 55;
    private static final int TAG_AREA_H = 82;
    /**
     * Six rows of 13 px fill 78 px, less than TAG_AREA_H = 82. A click in the last 4 px yields row
     * 6, which the row check rejects.
     */
    private static final int TAG_ITEM_HEIGHT = 13;
    private static final int TAG_VISIBLE_ROWS = 6;
    private static final int TAG_TEXT_MAX_WIDTH = 52;
    private static final int TAG_TEXT_OFFSET = 2;

    private static final int TAG_SCROLL_TRACK_X = 179;
    private static final int TAG_SCROLL_TRACK_Y = 68;
    private static final int TAG_SCROLL_TRACK_W = 12;
    private static final int TAG_SCROLL_TRACK_H = 80;
    private static final int TAG_SCROLL_THUMB_W = 12;
    private static final int TAG_SCROLL_THUMB_H = 15;
    /**
     * 80 - 15 = 65 px of travel for the tag-list thumb.
     */
    private static final float TAG_SCROLL_RANGE = TAG_SCROLL_TRACK_H - TAG_SCROLL_THUMB_H;

    private static final int COLOR_TEXT_DEFAULT = 0x404040;
    private static final int COLOR_TEXT_WHITE = 0xFFFFFF;
    /**
     * Attribute entries are drawn in this pale yellow, and tag entries in white.
     */
    private static final int COLOR_TEXT_ATTR = 0xFFFFAA;
    private static final int COLOR_MODE_GREEN = 0xAA00;
    private static final int COLOR_MODE_RED = 0xAA0000;

    /**
     * ARGB with partial alpha, drawn over an item marked as an exception so it appears greyed out.
     */
    private static final int COLOR_EXCEPTION_OVERLAY = 0x858B8B8B;
    /**
     * Semi-transparent dark background behind each tag row that is not hovered.
     */
    private static final int COLOR_TAG_BG = 0x30000000;
    private static final int COLOR_HOVER_OVERLAY = 0x40FFFFFF;

    /**
     * The fill is translated forward in Z so it lands above the item model drawn in the same slot.
     */
    private static final float Z_OFFSET_EXCEPTION = 200.0f;
    private static final float CLICK_SOUND_VOLUME = 1.0f;

    /**
     * Action codes sent as the int in UpdatePipeFilterPayload. The receiving handler decides what
     * each one does, so these values must agree with it.
     */
    private static final int ACTION_TOGGLE_MODE = 0;
    private static final int ACTION_ADD_ITEM = 1;
    private static final int ACTION_TOGGLE_EXCEPTION = 2;
    private static final int ACTION_RESET = 3;
    private static final int ACTION_ADD_TAG = 4;
    private static final int ACTION_REMOVE_TAG = 5;
    private static final int ACTION_ADD_ATTRIBUTE = 6;
    private static final int ACTION_REMOVE_ATTRIBUTE = 7;
    private static final int ACTION_OVERWRITE = 8;

    /**
     * At most one overlay is drawn or given input at a time, with precedence save, load, tag,
     * item.
     */
    private ItemSelectionOverlay itemSelectionOverlay;
    private TagSelectionOverlay tagSelectionOverlay;
    private SaveFilterOverlay saveFilterOverlay;
    private LoadFilterOverlay loadFilterOverlay;
    /**
     * Kept in a field so render can show and enable it only while the connection is in extraction
     * mode.
     */
    private TopTabButtonWidget gearTabButton;

    private ButtonWidget btnSwitchMode;

    private EditBox searchField;
    private ButtonWidget btnSearchOpen;
    private ButtonWidget btnSearchClose;

    private ButtonWidget sidebarCopy;
    private ButtonWidget sidebarPaste;
    private ButtonWidget sidebarSave;
    private ButtonWidget sidebarLoad;

    /**
     * Static, so a copied configuration is shared by every instance of this screen for the rest of
     * the client session. It is null until the first copy and holds DistMode, PrioFilters and,
     * only when the filter is non-empty, Filter.
     */
    public static CompoundTag clipboard = null;

    /**
     * Fraction from 0 to 1 of the scrollable grid rows. It is converted to a start row in every
     * grid method.
     */
    private float scrollOffs;
    /**
     * Set when the track is clicked and cleared on mouse release. While it is set, drags move the
     * thumb.
     */
    private boolean scrolling;

    private float tagsScrollOffs;
    private boolean tagsScrolling;

    /**
     * True while the left button stays down after clicking a grid item, so dragging across cells
     * keeps toggling exceptions.
     */
    private boolean draggingExceptions;
    /**
     * Direction of the current drag: true when the first clicked item was not yet an exception.
     * Later cells are toggled only if their state differs from this.
     */
    private boolean dragAddingException;
    /**
     * Preview indices already handled in the current drag, so crossing a cell twice does not
     * toggle it back.
     */
    private final Set<Integer> draggedIndices = new HashSet<>();

    private boolean isSearchOpen = false;
    /**
     * Compared with the search field each tick to detect typing.
     */
    private String lastSearchText = "";
    /**
     * Starts at -1, the same value getFilterHash returns for a null filter, so a missing filter
     * causes no refresh on the first tick. init has already filled the caches by then.
     */
    private int lastFilterHash = -1;

    /**
     * The grid and tag list draw and hit-test against these snapshots, not the live filter, so the
     * indices used for drawing, tooltips and clicks always agree.
     */
    private List<ItemStack> cachedPreviewItems = new ArrayList<>();
    private List<TagSelectionOverlay.TagEntry> cachedActiveEntries = new ArrayList<>();

    public PipeFilterScreen(PipeFilterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.scrollOffs = 0.0F;
        this.scrolling = false;
        this.tagsScrollOffs = 0.0F;
        this.tagsScrolling = false;
        this.draggingExceptions = false;
        this.dragAddingException = false;

        // AbstractContainerScreen's own layout reads these fields, and so does this class's
        // centring arithmetic.
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }

    @Override
    protected void init() {
        // super.init runs first so the base screen sets up its state before the widgets below are
        // added.
        super.init();
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        // This tab stands for the current screen, so it has no click action.
        addRenderableWidget(new TopTabButtonWidget(x + 6, y - 19, ButtonIcon.FILTER, true, null));
        // The gear tab opens PipeLogisticsScreen for the same menu, player inventory and title.
        // Whether it shows is decided each frame in render.
        this.gearTabButton = new TopTabButtonWidget(x + 28, y - 19, ButtonIcon.GEAR, false, () -> {
            playClickSound();
            if (minecraft != null && minecraft.player != null) {
                minecraft.setScreen(new PipeLogisticsScreen(this.menu, minecraft.player.getInventory(), this.title));
            }
        });
        addRenderableWidget(this.gearTabButton);

        addRenderableWidget(new ButtonWidget(x + BTN_EXIT_X, y + BTN_EXIT_Y, BTN_SIZE, BTN_SIZE, ButtonColor.RED, ButtonIcon.CROSS, -1, Component.empty(), btn -> {
            playClickSound();
            onClose();
        }));

        // The mode button starts shown and enabled only when the filter has content and search is
        // closed. containerTick recomputes the same rule every tick.
        this.btnSwitchMode = new ButtonWidget(x + BTN_MODE_X, y + BTN_MODE_Y, 16, 16, ButtonColor.GRAY, ButtonIcon.SWITCH, -12566464, Component.empty(), btn -> {
            playClickSound();
            sendUpdate(ACTION_TOGGLE_MODE, ItemStack.EMPTY);
        });
        PipeFilter initialFilter = getFilter();
        boolean isEmpty = initialFilter == null || initialFilter.isEmpty();
        this.btnSwitchMode.visible = !isEmpty && !isSearchOpen;
        this.btnSwitchMode.active = !isEmpty && !isSearchOpen;
        addRenderableWidget(this.btnSwitchMode);

        // The text box is inset 3 px inside the nine-slice bar drawn in renderBg and has no border
        // of its own. It starts hidden and unfocused until openSearch.
        this.searchField = new EditBox(font, x + SEARCH_BAR_X + 3, y + SEARCH_BAR_Y + 3, SEARCH_BAR_W - 6, SEARCH_BAR_H - 2, Component.translatable("gui.simplelogistics.search"));
        this.searchField.setMaxLength(50);
        this.searchField.setBordered(false);
        this.searchField.setTextColor(COLOR_TEXT_WHITE);
        this.searchField.setFocused(false);
        this.searchField.setVisible(false);
        addRenderableWidget(this.searchField);

        this.btnSearchOpen = new ButtonWidget(x + SEARCH_BTN_X, y + SEARCH_BTN_Y, BTN_SIZE, BTN_SIZE, ButtonColor.GRAY, ButtonIcon.SEARCH, -1, Component.empty(), btn -> {
            playClickSound();
            openSearch();
        });
        addRenderableWidget(this.btnSearchOpen);

        // The close button sits on top of the open button and starts hidden.
        this.btnSearchClose = new ButtonWidget(x + SEARCH_BTN_X, y + SEARCH_BTN_Y, BTN_SIZE, BTN_SIZE, ButtonColor.GRAY, ButtonIcon.CROSS, -1, Component.empty(), btn -> {
            playClickSound();
            closeSearch();
        });
        this.btnSearchClose.visible = false;
        addRenderableWidget(this.btnSearchClose);

        addRenderableWidget(new ButtonWidget(x + BTN_RESET_X, y + BTN_RESET_Y, BTN_RESET_W, BTN_SIZE, ButtonColor.RED, Component.translatable("gui.simplelogistics.filter.clear"), btn -> {
            playClickSound();
            sendUpdate(ACTION_RESET, ItemStack.EMPTY);
        }));

        // Adding an item only opens the overlay. The stack chosen there is sent as ACTION_ADD_ITEM
        // by the callback set below.
        addRenderableWidget(new ButtonWidget(x + BTN_ADD_ITEM_X, y + BTN_ADD_ITEM_Y, BTN_SIZE, BTN_SIZE, ButtonColor.GREEN, ButtonIcon.ADD, -1, Component.empty(), btn -> {
            playClickSound();
            if (itemSelectionOverlay != null) itemSelectionOverlay.setVisible(true);
        }));

        addRenderableWidget(new ButtonWidget(x + BTN_ADD_TAG_X, y + BTN_ADD_TAG_Y, BTN_SIZE, BTN_SIZE, ButtonColor.GREEN, ButtonIcon.ADD, -1, Component.empty(), btn -> {
            playClickSound();
            if (tagSelectionOverlay != null) tagSelectionOverlay.setVisible(true);
        }));

        // Copy reads distribution mode and filter priority straight from the block entity for this
        // side. When the filter is empty, the Filter key is left out, so the clipboard then holds
        // only those two settings.
        this.sidebarCopy = new ButtonWidget(x + SIDEBAR_X, y + SIDEBAR_COPY_Y, 18, 18, ButtonColor.GRAY, ButtonIcon.COPY, -12566464, Component.empty(), btn -> {
            playClickSound();
            if (minecraft != null && minecraft.level != null) {
                BlockEntity blockEntity = minecraft.level.getBlockEntity(this.menu.pos);
                if (blockEntity instanceof PipeBlockEntity be) {
                    CompoundTag tag = new CompoundTag();

                    PipeFilter f = getFilter();
                    boolean hasFilter = f != null && !f.isEmpty();

                    if (hasFilter) {
                        tag.put("Filter", f.save(minecraft.level.registryAccess()));
                    }

                    tag.putInt("DistMode", be.getDistributionMode(this.menu.dir));
                    tag.putBoolean("PrioFilters", be.getPrioritizeFilters(this.menu.dir));

                    clipboard = tag;

                    GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.copied").withStyle(ChatFormatting.GREEN));
                }
            }
        });
        // The sidebar buttons use addWidget instead of addRenderableWidget because renderBg draws
        // them by hand before the background texture. addWidget still lets them receive clicks.
        this.addWidget(sidebarCopy);

        this.sidebarPaste = new ButtonWidget(x + SIDEBAR_X, y + SIDEBAR_PASTE_Y, 18, 18, ButtonColor.GRAY, ButtonIcon.PASTE, -12566464, Component.empty(), btn -> {
            playClickSound();
            if (clipboard != null) {
                // The clipboard is sent as its SNBT text via toString with ACTION_OVERWRITE, the
                // same path the load overlay uses for a file's nbt string.
                sendUpdate(ACTION_OVERWRITE, ItemStack.EMPTY, clipboard.toString());
                GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.pasted").withStyle(ChatFormatting.GREEN));
            } else {
                GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.paste_empty").withStyle(ChatFormatting.RED));
            }
        });
        this.addWidget(sidebarPaste);

        // Saving an empty filter is refused with a red message instead of opening the name
        // overlay.
        this.sidebarSave = new ButtonWidget(x + SIDEBAR_X, y + SIDEBAR_SAVE_Y, 18, 18, ButtonColor.GRAY, ButtonIcon.SAVE, -1, Component.empty(), btn -> {
            playClickSound();
            PipeFilter f = getFilter();
            if (f != null && !f.isEmpty()) {
                if (saveFilterOverlay != null) saveFilterOverlay.setVisible(true);
            } else {
                GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.filter.save_empty").withStyle(ChatFormatting.RED));
            }
        });
        this.addWidget(sidebarSave);

        // refreshFiles is called every time before the overlay is shown, so the list reflects the
        // savedfilters folder at that moment.
        this.sidebarLoad = new ButtonWidget(x + SIDEBAR_X, y + SIDEBAR_LOAD_Y, 18, 18, ButtonColor.GRAY, ButtonIcon.LOAD, -1, Component.empty(), btn -> {
            playClickSound();
            if (loadFilterOverlay != null) {
                loadFilterOverlay.refreshFiles();
                loadFilterOverlay.setVisible(true);
            }
        });
        this.addWidget(sidebarLoad);

        // The predicate accepts every stack, so the item overlay offers all items. Each choice
        // sends ACTION_ADD_ITEM with the chosen stack.
        this.itemSelectionOverlay = new ItemSelectionOverlay(this, font, stack -> sendUpdate(ACTION_ADD_ITEM, stack, ""), stack -> true);
        // The selected entry's isAttribute flag chooses between the attribute and tag actions. Its
        // id travels as the string data.
        this.tagSelectionOverlay = new TagSelectionOverlay(this, font, entry -> {
            if (entry.isAttribute) {
                sendUpdate(ACTION_ADD_ATTRIBUTE, ItemStack.EMPTY, entry.id);
            } else {
                sendUpdate(ACTION_ADD_TAG, ItemStack.EMPTY, entry.id);
            }
        });

        // The save overlay hands the entered name to saveFilterToDisk.
        this.saveFilterOverlay = new SaveFilterOverlay(this, font, this::saveFilterToDisk);

        this.loadFilterOverlay = new LoadFilterOverlay(this, font, nbtStr -> {
            sendUpdate(ACTION_OVERWRITE, ItemStack.EMPTY, nbtStr);
            GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.filter.loaded").withStyle(ChatFormatting.GREEN));
        });

        // The caches are filled here so the first frame has data before containerTick runs.
        refreshFilterCaches();
    }

    /**
     * Opening search hides the mode toggle because the bar occupies the same spot. The field gets
     * both screen focus and its own focused flag so typed keys reach it.
     */
    private void openSearch() {
        isSearchOpen = true;
        searchField.setVisible(true);
        this.setFocused(searchField);
        searchField.setFocused(true);
        btnSearchOpen.visible = false;
        btnSearchClose.visible = true;

        if (btnSwitchMode != null) {
            btnSwitchMode.visible = false;
        }

        refreshFilterCaches();
    }

    /**
     * Clearing the text makes the refresh below restore the full preview list right away.
     */
    private void closeSearch() {
        isSearchOpen = false;
        searchField.setVisible(false);
        searchField.setFocused(false);
        searchField.setValue("");
        btnSearchOpen.visible = true;
        btnSearchClose.visible = false;

        refreshFilterCaches();
    }

    @Override
    public void containerTick() {
        super.containerTick();

        PipeFilter filter = getFilter();
        int currentHash = getFilterHash(filter);
        String currentSearch = searchField != null ? searchField.getValue() : "";

        if (currentHash != lastFilterHash || !currentSearch.equals(lastSearchText)) {
            lastFilterHash = currentHash;
            lastSearchText = currentSearch;
            refreshFilterCaches();
        }

        // Recomputed every tick because the filter can become empty or non-empty through server
        // updates while the screen is open.
        if (btnSwitchMode != null) {
            boolean isEmpty = filter == null || filter.isEmpty();
            btnSwitchMode.visible = !isEmpty && !isSearchOpen;
            btnSwitchMode.active = !isEmpty && !isSearchOpen;
        }
    }

    /**
     * Returns -1 for a null filter. Otherwise the value depends on the collections' element-based
     * hashCodes, so equal contents give equal hashes.
     */
    private int getFilterHash(PipeFilter filter) {
        if (filter == null) return -1;
        // The mode flag and the contents of the four collections feed this hash. containerTick
        // rebuilds the caches only when one of these values or the search text changes.
        return Objects.hash(filter.isWhitelist, filter.filteredItems, filter.exceptions, filter.tags, filter.attributes);
    }

    /**
     * Public, so other code can force a rebuild. Tag entries list attributes first, then tags, and
     * are never filtered by the search. Only preview items are narrowed by the query. With no
     * filter or no world, both caches become empty lists.
     */
    public void refreshFilterCaches() {
        PipeFilter filter = getFilter();
        if (filter == null || minecraft == null || minecraft.level == null) {
            cachedPreviewItems = new ArrayList<>();
            cachedActiveEntries = new ArrayList<>();
            return;
        }

        // The query is lowercased with Locale.ROOT and trimmed, so "  Stone " and "stone" search
        // the same.
        String query = searchField != null ? searchField.getValue().toLowerCase(Locale.ROOT).trim() : "";
        List<ItemStack> allItems = filter.getPreviewItems(minecraft.level);

        List<TagSelectionOverlay.TagEntry> allTags = new ArrayList<>();
        // An attribute id missing from ItemAttributeRegistry still gets an entry, shown as its raw
        // id.
        filter.attributes.forEach(attrId -> {
            ItemAttribute attr = ItemAttributeRegistry.getById(attrId);
            allTags.add(new TagSelectionOverlay.TagEntry(attrId, attr != null ? attr.getDisplayName() : Component.literal(attrId), true));
        });
        filter.tags.forEach(rl -> allTags.add(new TagSelectionOverlay.TagEntry(rl.toString(), Component.literal(rl.toString()), false)));
        cachedActiveEntries = new ArrayList<>(allTags);

        if (query.isEmpty()) {
            cachedPreviewItems = new ArrayList<>(allItems);
        } else if (query.startsWith("@")) {
            String modQuery = query.substring(1).trim();
            if (modQuery.isEmpty()) {
                cachedPreviewItems = new ArrayList<>(allItems);
            } else {
                cachedPreviewItems = allItems.stream().filter(stack -> {
                    ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
                    // SearchUtils.calculateMatchScore returning Integer.MAX_VALUE is treated as no
                    // match. Every other score keeps the item.
                    return SearchUtils.calculateMatchScore(rl.getNamespace(), modQuery) != Integer.MAX_VALUE;
                }).toList();
            }
        } else {
            // Plain queries match against each stack's lowercased hover name.
            cachedPreviewItems = allItems.stream().filter(stack -> {
                String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
                return SearchUtils.calculateMatchScore(name, query) != Integer.MAX_VALUE;
            }).toList();
        }
    }

    /**
     * Reads the pipe's block state and checks the connection property for the menu's side. It
     * returns true only for INVENTORY_EXTRACT, and false when there is no world or the block is
     * not a PipeBlock.
     */
    private boolean isExtractionMode() {
        if (minecraft != null && minecraft.level != null) {
            BlockState state = minecraft.level.getBlockState(this.menu.pos);
            if (state.getBlock() instanceof PipeBlock) {
                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(this.menu.dir));
                return conn == PipeConnection.INVENTORY_EXTRACT;
            }
        }
        return false;
    }

    /**
     * Writes the current filter as pretty-printed JSON to savedfilters under the game directory,
     * creating the folder if needed. The file name keeps only letters, digits, "_" and "-" (for
     * example "My Filter!" becomes MyFilter.json), while the full name is kept in the "name"
     * property. Files.writeString replaces any existing file with the same name. Any exception is
     * logged and reported to the player as a save error.
     */
    private void saveFilterToDisk(String name) {
        PipeFilter filter = getFilter();
        if (filter != null && minecraft != null) {
            try {
                CompoundTag tag = filter.save(minecraft.level.registryAccess());

                Path dir = minecraft.gameDirectory.toPath().resolve("savedfilters");
                Files.createDirectories(dir);

                Path file = dir.resolve(name.replaceAll("[^a-zA-Z0-9_-]", "") + ".json");

                JsonObject json = new JsonObject();
                json.addProperty("name", name);
                // The filter is stored as its SNBT text, the same format paste and load send with
                // ACTION_OVERWRITE.
                json.addProperty("nbt", tag.toString());

                String formattedJson = new GsonBuilder().setPrettyPrinting().create().toJson(json);
                Files.writeString(file, formattedJson);

                GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.filter.saved", name).withStyle(ChatFormatting.AQUA));

            } catch (Exception e) {
                SimpleLogistics.LOGGER.error("Failed to save filter to disk", e);
                GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.filter.save_error").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            }
        }
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (gearTabButton != null) {
            boolean isExtract = isExtractionMode();
            gearTabButton.visible = isExtract;
            gearTabButton.active = isExtract;
        }

        boolean isAnyOverlayVisible = (saveFilterOverlay != null && saveFilterOverlay.isVisible()) ||
                (loadFilterOverlay != null && loadFilterOverlay.isVisible()) ||
                (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) ||
                (itemSelectionOverlay != null && itemSelectionOverlay.isVisible());

        // When an overlay is open, the panel is drawn with mouse position (-1, -1) so nothing
        // beneath the overlay shows a hover state.
        if (isAnyOverlayVisible) {
            super.render(gui, -1, -1, partialTick);
        } else {
            super.render(gui, mouseX, mouseY, partialTick);
        }

        // Only the first visible overlay in precedence order is drawn. Item, tag and vanilla slot
        // tooltips appear only when no overlay is open.
        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) {
            saveFilterOverlay.render(gui, mouseX, mouseY, partialTick);
        } else if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) {
            loadFilterOverlay.render(gui, mouseX, mouseY, partialTick);
        } else if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) {
            tagSelectionOverlay.render(gui, mouseX, mouseY, partialTick);
        } else if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) {
            itemSelectionOverlay.render(gui, mouseX, mouseY, partialTick);
        } else {
            this.renderTooltip(gui, mouseX, mouseY);
            this.renderItemTooltips(gui, mouseX, mouseY);
            this.renderTagTooltips(gui, mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        if (sidebarCopy != null) sidebarCopy.render(gui, mouseX, mouseY, partialTick);
        if (sidebarPaste != null) sidebarPaste.render(gui, mouseX, mouseY, partialTick);
        if (sidebarSave != null) sidebarSave.render(gui, mouseX, mouseY, partialTick);
        if (sidebarLoad != null) sidebarLoad.render(gui, mouseX, mouseY, partialTick);

        gui.blit(TEXTURE, x - BG_OFFSET_X, y - BG_OFFSET_Y, 0.0F, 0.0F, TEX_SIZE, TEX_SIZE, TEX_SIZE, TEX_SIZE);

        PipeFilter filter = getFilter();
        // A null filter is treated as an empty whitelist, so the mode text is hidden.
        boolean isWhitelist = filter == null || filter.isWhitelist;
        boolean isEmpty = filter == null || filter.isEmpty();

        if (isSearchOpen) {
            UIUtils.renderNineSlice(gui, SLOT_TEX, x + SEARCH_BAR_X, y + SEARCH_BAR_Y, SEARCH_BAR_W, SEARCH_BAR_H);
        } else if (!isEmpty) {
            Component modeText = isWhitelist ? Component.translatable("gui.simplelogistics.filter.accepts") : Component.translatable("gui.simplelogistics.filter.rejects");
            int modeColor = isWhitelist ? COLOR_MODE_GREEN : COLOR_MODE_RED;
            gui.drawString(font, modeText, x + TEXT_MODE_X, y + TEXT_MODE_Y, modeColor, false);
        }

        // Thumb offset is scrollOffs * 108 px. For example, 0.5 puts the thumb 54 px down the
        // track.
        int scrollY = (int) (this.scrollOffs * SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, x + SCROLL_TRACK_X, y + SCROLL_TRACK_Y + scrollY, SCROLL_THUMB_W, SCROLL_THUMB_H);

        int tagScrollY = (int) (this.tagsScrollOffs * TAG_SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, x + TAG_SCROLL_TRACK_X, y + TAG_SCROLL_TRACK_Y + tagScrollY, TAG_SCROLL_THUMB_W, TAG_SCROLL_THUMB_H);

        gui.drawString(font, Component.translatable("gui.simplelogistics.filter.add_item"), x + TEXT_ADD_ITEM_X, y + TEXT_ADD_ITEM_Y, COLOR_TEXT_DEFAULT, false);
        gui.drawString(font, Component.translatable("gui.simplelogistics.filter.add_tag"), x + TEXT_ADD_TAG_X, y + TEXT_ADD_TAG_Y, COLOR_TEXT_DEFAULT, false);

        if (filter != null) {
            renderFilterGrid(gui, x, y, filter);
            renderActiveTags(gui, x, y, mouseX, mouseY);
        }
    }

    /**
     * Tooltip for the hovered tag row. The hover band is six rows tall (78 px), and the start
     * index uses the same formula as renderActiveTags so the tooltip matches the drawn row.
     */
    private void renderTagTooltips(GuiGraphics gui, int mouseX, int mouseY) {
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        if (mouseX >= x + TAG_AREA_X && mouseX <= x + TAG_AREA_X + TAG_AREA_W && mouseY >= y + TAG_AREA_Y && mouseY < y + TAG_AREA_Y + (TAG_VISIBLE_ROWS * TAG_ITEM_HEIGHT)) {
            PipeFilter filter = getFilter();
            if (filter != null) {
                int hoveredRow = (mouseY - (y + TAG_AREA_Y)) / TAG_ITEM_HEIGHT;
                // Example: 10 entries with 6 visible rows leaves 4 scrollable. At tagsScrollOffs
                // 0.5, (int) (0.5 * 4) = 2, so rows show entries 2 to 7.
                int tagStartIndex = (int) (this.tagsScrollOffs * Math.max(0, cachedActiveEntries.size() - TAG_VISIBLE_ROWS));
                int idx = tagStartIndex + hoveredRow;

                if (idx < cachedActiveEntries.size() && hoveredRow < TAG_VISIBLE_ROWS) {
                    TagSelectionOverlay.TagEntry hoveredEntry = cachedActiveEntries.get(idx);
                    gui.renderTooltip(font, hoveredEntry.displayName, mouseX, mouseY);
                }
            }
        }
    }

    private void renderHover(GuiGraphics gui, int x, int y, int w, int h) {
        gui.fill(x, y, x + w, y + h, COLOR_HOVER_OVERLAY);
    }

    private void renderFilterGrid(GuiGraphics gui, int x, int y, PipeFilter filter) {
        // Rows are rounded up, and the scroll fraction selects a whole start row. For example, 42
        // items make 9 rows, 2 of them scrollable. At scrollOffs 0.6, (int) 1.2 = 1, so the grid
        // starts at index 5.
        int totalRows = (int) Math.ceil(cachedPreviewItems.size() / (double) GRID_COLS);
        int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - GRID_ROWS)) * GRID_COLS;

        for (int i = 0; i < MAX_GRID_ITEMS; i++) {
            int idx = startIndex + i;
            if (idx < cachedPreviewItems.size()) {
                ItemStack stack = cachedPreviewItems.get(idx);
                int slotX = x + GRID_START_X + (i % GRID_COLS) * SLOT_SIZE;
                int slotY = y + GRID_START_Y + (i / GRID_COLS) * SLOT_SIZE;

                gui.renderItem(stack, slotX + SLOT_RENDER_OFFSET, slotY + SLOT_RENDER_OFFSET);

                // Exception status is found by comparing each exception with the stack through
                // PipeFilter.isSameItemForFilter, not by object identity.
                if (filter.exceptions.stream().anyMatch(e -> PipeFilter.isSameItemForFilter(e, stack))) {
                    gui.pose().pushPose();
                    gui.pose().translate(0, 0, Z_OFFSET_EXCEPTION);
                    gui.fill(slotX + SLOT_RENDER_OFFSET, slotY + SLOT_RENDER_OFFSET, slotX + SLOT_RENDER_OFFSET + EXCEPTION_OVERLAY_SIZE, slotY + SLOT_RENDER_OFFSET + EXCEPTION_OVERLAY_SIZE, COLOR_EXCEPTION_OVERLAY);
                    gui.pose().popPose();
                }
            }
        }
    }

    /**
     * Draws up to six visible entries. The row under the cursor gets the light hover tint in place
     * of the dark background.
     */
    private void renderActiveTags(GuiGraphics gui, int x, int y, int mouseX, int mouseY) {
        int tagStartIndex = (int) (this.tagsScrollOffs * Math.max(0, cachedActiveEntries.size() - TAG_VISIBLE_ROWS));
        for (int i = 0; i < TAG_VISIBLE_ROWS; i++) {
            int idx = tagStartIndex + i;
            if (idx < cachedActiveEntries.size()) {
                TagSelectionOverlay.TagEntry entry = cachedActiveEntries.get(idx);
                int textY = y + TAG_AREA_Y + i * TAG_ITEM_HEIGHT;

                if (mouseX >= x + TAG_AREA_X && mouseX <= x + TAG_AREA_X + TAG_AREA_W && mouseY >= textY && mouseY < textY + TAG_ITEM_HEIGHT) {
                    renderHover(gui, x + TAG_AREA_X, textY, TAG_AREA_W, TAG_ITEM_HEIGHT);
                } else {
                    gui.fill(x + TAG_AREA_X, textY, x + TAG_AREA_X + TAG_AREA_W, textY + TAG_ITEM_HEIGHT, COLOR_TAG_BG);
                }

                int textColor = entry.isAttribute ? COLOR_TEXT_ATTR : COLOR_TEXT_WHITE;
                // The name is handed to UIUtils.renderScrollingString with a 52 px width and the
                // row's top and height as its bounds.
                UIUtils.renderScrollingString(gui, font, entry.displayName.getString(), x + TAG_AREA_X + TAG_TEXT_OFFSET, textY + TAG_TEXT_OFFSET, TAG_TEXT_MAX_WIDTH, textY, TAG_ITEM_HEIGHT, textColor);
            }
        }
    }

    /**
     * Both bounds are inclusive, so a 14 px button accepts a 15 px span on each axis.
     */
    private boolean isHoveringButton(int mouseX, int mouseY, int offsetX, int offsetY, int btnX, int btnY, int btnW, int btnH) {
        return mouseX >= offsetX + btnX && mouseX <= offsetX + btnX + btnW && mouseY >= offsetY + btnY && mouseY <= offsetY + btnY + btnH;
    }

    private void playClickSound() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, CLICK_SOUND_VOLUME));
        }
    }

    /**
     * Item tooltips use the full 18 px cell with exclusive upper bounds, the same test as clicks
     * and drags, and the same start-index math as renderFilterGrid.
     */
    private void renderItemTooltips(GuiGraphics gui, int mouseX, int mouseY) {
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        PipeFilter filter = getFilter();
        if (filter != null) {
            int totalRows = (int) Math.ceil(cachedPreviewItems.size() / (double) GRID_COLS);
            int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - GRID_ROWS)) * GRID_COLS;

            for (int i = 0; i < MAX_GRID_ITEMS; i++) {
                int idx = startIndex + i;
                if (idx < cachedPreviewItems.size()) {
                    int slotX = x + GRID_START_X + (i % GRID_COLS) * SLOT_SIZE;
                    int slotY = y + GRID_START_Y + (i / GRID_COLS) * SLOT_SIZE;

                    if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                        ItemStack stack = cachedPreviewItems.get(idx);
                        // The item's standard tooltip lines are copied into a new ArrayList before
                        // being passed to renderComponentTooltip.
                        List<Component> tooltip = new ArrayList<>(getTooltipFromItem(minecraft, stack));

                        gui.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                    }
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (checkOverlaysMouse((int) mouseX, (int) mouseY, button)) return true;

        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        // With search open, a click in the bar refocuses it, and a click outside both the grid and
        // the close button closes search. Grid clicks keep search open. A click on the close
        // button falls through to the widget's own handler.
        if (isSearchOpen) {
            boolean inSearchBar = mouseX >= x + SEARCH_BAR_X && mouseX <= x + SEARCH_BAR_X + SEARCH_BAR_W && mouseY >= y + SEARCH_BAR_Y && mouseY <= y + SEARCH_BAR_Y + SEARCH_BAR_H;
            boolean inGrid = mouseX >= x + GRID_START_X && mouseX <= x + GRID_START_X + (GRID_COLS * SLOT_SIZE) && mouseY >= y + GRID_START_Y && mouseY <= y + GRID_START_Y + (GRID_ROWS * SLOT_SIZE);
            boolean inCloseBtn = isHoveringButton((int) mouseX, (int) mouseY, x, y, SEARCH_BTN_X, SEARCH_BTN_Y, BTN_SIZE, BTN_SIZE);

            if (inSearchBar) {
                searchField.mouseClicked(mouseX, mouseY, button);
                this.setFocused(searchField);
                searchField.setFocused(true);
                return true;
            }
            if (!inGrid && !inCloseBtn) {
                closeSearch();
            }
        } else {
            // The open button is hit-tested by hand so a left click opens search before the grid
            // and tag handlers run.
            boolean inOpenBtn = isHoveringButton((int) mouseX, (int) mouseY, x, y, SEARCH_BTN_X, SEARCH_BTN_Y, BTN_SIZE, BTN_SIZE);
            if (button == 0 && inOpenBtn && btnSearchOpen != null && btnSearchOpen.visible) {
                playClickSound();
                openSearch();
                return true;
            }
        }

        PipeFilter filter = getFilter();
        if (filter != null) {
            if (handleGridClick((int) mouseX, (int) mouseY, x, y, button, filter)) {
                return true;
            }
            if (handleTagAreaClick((int) mouseX, (int) mouseY, x, y, button)) {
                return true;
            }
        }

        // Clicking a track only starts thumb dragging. The thumb moves on the following
        // mouseDragged events.
        if (button == 0) {
            if (isHoveringButton((int) mouseX, (int) mouseY, x, y, SCROLL_TRACK_X, SCROLL_TRACK_Y, SCROLL_TRACK_W, SCROLL_TRACK_H)) {
                this.scrolling = true;
                return true;
            } else if (isHoveringButton((int) mouseX, (int) mouseY, x, y, TAG_SCROLL_TRACK_X, TAG_SCROLL_TRACK_Y, TAG_SCROLL_TRACK_W, TAG_SCROLL_TRACK_H)) {
                this.tagsScrolling = true;
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * A left click on a filled cell toggles that item's exception and starts a drag.
     * dragAddingException records whether this click is adding, so the drag continues in the same
     * direction. Other buttons, or empty cells, return false and let the click continue.
     */
    private boolean handleGridClick(int mouseX, int mouseY, int x, int y, int button, PipeFilter filter) {
        int totalRows = (int) Math.ceil(cachedPreviewItems.size() / (double) GRID_COLS);
        int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - GRID_ROWS)) * GRID_COLS;

        for (int i = 0; i < MAX_GRID_ITEMS; i++) {
            int slotX = x + GRID_START_X + (i % GRID_COLS) * SLOT_SIZE;
            int slotY = y + GRID_START_Y + (i / GRID_COLS) * SLOT_SIZE;

            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                int idx = startIndex + i;
                if (idx < cachedPreviewItems.size() && button == 0) {
                    playClickSound();
                    ItemStack stack = cachedPreviewItems.get(idx);
                    this.draggingExceptions = true;
                    this.dragAddingException = filter.exceptions.stream().noneMatch(e -> PipeFilter.isSameItemForFilter(e, stack));
                    this.draggedIndices.clear();
                    this.draggedIndices.add(idx);

                    sendUpdate(ACTION_TOGGLE_EXCEPTION, stack);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A left click on a listed tag or attribute removes it, choosing the remove action by entry
     * type. The hit area is the full 82 px, but only rows 0 to 5 are accepted.
     */
    private boolean handleTagAreaClick(int mouseX, int mouseY, int x, int y, int button) {
        if (button == 0 && mouseX >= x + TAG_AREA_X && mouseX <= x + TAG_AREA_X + TAG_AREA_W && mouseY >= y + TAG_AREA_Y && mouseY <= y + TAG_AREA_Y + TAG_AREA_H) {
            int clickedRow = (mouseY - (y + TAG_AREA_Y)) / TAG_ITEM_HEIGHT;
            int tagStartIndex = (int) (this.tagsScrollOffs * Math.max(0, cachedActiveEntries.size() - TAG_VISIBLE_ROWS));
            int idx = tagStartIndex + clickedRow;

            if (idx < cachedActiveEntries.size() && clickedRow < TAG_VISIBLE_ROWS) {
                playClickSound();
                TagSelectionOverlay.TagEntry clickedEntry = cachedActiveEntries.get(idx);

                sendUpdate(clickedEntry.isAttribute ? ACTION_REMOVE_ATTRIBUTE : ACTION_REMOVE_TAG, ItemStack.EMPTY, clickedEntry.id);
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a click to the first visible overlay in precedence order and returns that overlay's
     * result. Returns false when none is open.
     */
    private boolean checkOverlaysMouse(int mouseX, int mouseY, int button) {
        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) return saveFilterOverlay.mouseClicked(mouseX, mouseY, button);
        if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) return loadFilterOverlay.mouseClicked(mouseX, mouseY, button);
        if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) return tagSelectionOverlay.mouseClicked(mouseX, mouseY, button);
        if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) return itemSelectionOverlay.mouseClicked(mouseX, mouseY, button);
        return false;
    }

    /**
     * Public so other code can make the tag overlay reload its entries.
     */
    public void refreshTagSelectionOverlay() {
        if (this.tagSelectionOverlay != null) this.tagSelectionOverlay.refreshTags();
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) return saveFilterOverlay.mouseReleased(mouseX, mouseY, button);
        if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) return loadFilterOverlay.mouseReleased(mouseX, mouseY, button);
        if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) return tagSelectionOverlay.mouseReleased(mouseX, mouseY, button);
        if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) return itemSelectionOverlay.mouseReleased(mouseX, mouseY, button);

        this.scrolling = false;
        this.tagsScrolling = false;
        if (this.draggingExceptions) {
            this.draggingExceptions = false;
            this.draggedIndices.clear();
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) return saveFilterOverlay.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) return loadFilterOverlay.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) return tagSelectionOverlay.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) return itemSelectionOverlay.mouseDragged(mouseX, mouseY, button, dragX, dragY);

        if (this.draggingExceptions && button == 0) {
            PipeFilter filter = getFilter();
            if (filter != null) {
                int x = (width - imageWidth) / 2;
                int y = (height - imageHeight) / 2;

                int totalRows = (int) Math.ceil(cachedPreviewItems.size() / (double) GRID_COLS);
                int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - GRID_ROWS)) * GRID_COLS;

                for (int i = 0; i < MAX_GRID_ITEMS; i++) {
                    int slotX = x + GRID_START_X + (i % GRID_COLS) * SLOT_SIZE;
                    int slotY = y + GRID_START_Y + (i / GRID_COLS) * SLOT_SIZE;

                    if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                        int idx = startIndex + i;
                        if (idx < cachedPreviewItems.size() && !this.draggedIndices.contains(idx)) {
                            ItemStack stack = cachedPreviewItems.get(idx);
                            // The check reads the live filter, which changes only after the
                            // server's update reaches the client, so draggedIndices is what stops
                            // repeat toggles in between.
                            boolean isException = filter.exceptions.stream().anyMatch(e -> PipeFilter.isSameItemForFilter(e, stack));

                            if (isException != this.dragAddingException) {
                                playClickSound();
                                sendUpdate(ACTION_TOGGLE_EXCEPTION, stack);
                            }
                            this.draggedIndices.add(idx);
                        }
                        return true;
                    }
                }
                return true;
            }
            return true;
        }

        // The thumb is centred on the cursor: offset = (mouseY - trackTop - 7.5) / range, clamped
        // to 0..1. For example, on the grid track a cursor 61.5 px below the track top gives 54 /
        // 108 = 0.5.
        int yPos = (height - imageHeight) / 2;
        if (this.scrolling) {
            this.scrollOffs = Mth.clamp(((float) mouseY - (yPos + SCROLL_TRACK_Y) - (SCROLL_THUMB_H / 2.0f)) / SCROLL_RANGE, 0.0F, 1.0F);
            return true;
        } else if (this.tagsScrolling) {
            this.tagsScrollOffs = Mth.clamp(((float) mouseY - (yPos + TAG_SCROLL_TRACK_Y) - (TAG_SCROLL_THUMB_H / 2.0f)) / TAG_SCROLL_RANGE, 0.0F, 1.0F);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) return saveFilterOverlay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) return loadFilterOverlay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) return tagSelectionOverlay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) return itemSelectionOverlay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);

        PipeFilter filter = getFilter();
        if (filter != null) {
            int x = (width - imageWidth) / 2;
            if (mouseX > x + TAG_AREA_X) {
                this.tagsScrollOffs = Mth.clamp(this.tagsScrollOffs - (float) scrollY * (1.0F / (float) Math.max(1, cachedActiveEntries.size() - TAG_VISIBLE_ROWS)), 0.0F, 1.0F);
            } else {
                this.scrollOffs = Mth.clamp(this.scrollOffs - (float) scrollY * (1.0F / (float) Math.max(1, (int) Math.ceil(cachedPreviewItems.size() / (double) GRID_COLS) - GRID_ROWS)), 0.0F, 1.0F);
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && isSearchOpen) {
            closeSearch();
            return true;
        }

        // While the search field has focus, the inventory key is consumed even if the field
        // ignores it, so typing that letter does not close the screen.
        if (isSearchOpen && searchField != null && searchField.isFocused()) {
            boolean isInvKey = minecraft.options.keyInventory.isActiveAndMatches(InputConstants.getKey(keyCode, scanCode));
            boolean handled = searchField.keyPressed(keyCode, scanCode, modifiers);
            if (handled || isInvKey) return true;
        }

        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) return saveFilterOverlay.keyPressed(keyCode, scanCode, modifiers);
        if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) return loadFilterOverlay.keyPressed(keyCode, scanCode, modifiers);
        if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) return tagSelectionOverlay.keyPressed(keyCode, scanCode, modifiers);
        if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) return itemSelectionOverlay.keyPressed(keyCode, scanCode, modifiers);
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (isSearchOpen && searchField != null && searchField.isFocused() && searchField.charTyped(codePoint, modifiers)) return true;

        if (saveFilterOverlay != null && saveFilterOverlay.isVisible()) return saveFilterOverlay.charTyped(codePoint, modifiers);
        if (loadFilterOverlay != null && loadFilterOverlay.isVisible()) return loadFilterOverlay.charTyped(codePoint, modifiers);
        if (tagSelectionOverlay != null && tagSelectionOverlay.isVisible()) return tagSelectionOverlay.charTyped(codePoint, modifiers);
        if (itemSelectionOverlay != null && itemSelectionOverlay.isVisible()) return itemSelectionOverlay.charTyped(codePoint, modifiers);
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Looks up the live filter for the menu's side on every call, with no caching. Returns null
     * when there is no world or the block entity at the menu position is not a PipeBlockEntity.
     */
    private PipeFilter getFilter() {
        if (minecraft != null && minecraft.level != null) {
            if (minecraft.level.getBlockEntity(this.menu.pos) instanceof PipeBlockEntity be) {
                return be.getFilter(this.menu.dir);
            }
        }
        return null;
    }

    /**
     * Public so other code can make the item overlay reload its list.
     */
    public void refreshItemSelectionOverlay() {
        if (this.itemSelectionOverlay != null) this.itemSelectionOverlay.refreshItems();
    }

    /**
     * Convenience overload for actions that need no string data, sending an empty string.
     */
    private void sendUpdate(int action, ItemStack stack) {
        sendUpdate(action, stack, "");
    }

    /**
     * PipeFilterClientCache is invalidated for this position before the payload is sent. The
     * screen does not touch the filter itself: changes appear once the client-side filter changes
     * and containerTick sees a new hash.
     */
    private void sendUpdate(int action, ItemStack stack, String stringData) {
        PipeFilterClientCache.invalidate(this.menu.pos);
        PacketDistributor.sendToServer(new UpdatePipeFilterPayload(this.menu.pos, this.menu.dir, action, stack, stringData));
    }
}
