/*
 * Lets the player pick an item from a searchable, scrollable grid of 6 columns by 5 rows drawn
 * over a container screen. The chosen stack goes to a callback and the overlay then hides. A
 * static cache shared by every instance holds one entry per distinct item and component patch,
 * taken from PipeFilter.getAllAvailableItems and sorted by registry id. tickCache fills in each
 * entry's tooltip text up to 100 per call. Each instance keeps the cache entries that pass its
 * predicate and re-scores them into filteredItems whenever the search text changes. A scroll
 * fraction from 0 to 1 chooses the first visible row, and rendering, clicks, dragging and the
 * wheel all share it.
 */
package com.zenlatec.simplelogistics.core.client.ui;

import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.util.SearchUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.lwjgl.glfw.GLFW;

public class ItemSelectionOverlay {

    /**
     * Blitted as a 142x120 region from the texture's top-left corner.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/item_selection_menu.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");

    // --- MEDIDAS Y POSICIÓN DEL OVERLAY ---
    private static final int GUI_WIDTH = 142;
    private static final int GUI_HEIGHT = 120;

    /**
     * Depth translation that lifts the veil, panel and grid above the parent screen's content.
     */
    private static final float Z_OFFSET = 500;

    // 1. BÚSQUEDA
    private static final int SEARCH_X = 10, SEARCH_Y = 10, SEARCH_WIDTH = 108, SEARCH_HEIGHT = 16, SEARCH_MAX_LENGTH = 50;

    // 2. CERRAR
    private static final int CLOSE_BTN_X = 119, CLOSE_BTN_Y = 4, CLOSE_BTN_WIDTH = 14, CLOSE_BTN_HEIGHT = 14;

    // 3. SCROLL
    private static final int SCROLL_X = 120, SCROLL_Y = 22, SCROLL_WIDTH = 12, SCROLL_HEIGHT = 15, SCROLL_TRACK_HEIGHT = 88;
    private static final float SCROLL_RANGE = (float)(SCROLL_TRACK_HEIGHT - SCROLL_HEIGHT); // 88 - 15 = 73
    /**
     * Half the thumb height is subtracted while dragging, so the thumb's centre follows the
     * cursor.
     */
    private static final float SCROLL_CLICK_OFFSET = SCROLL_HEIGHT / 2.0f;

    // 4. GRID
    private static final int GRID_X = 8, GRID_Y = 22, SLOT_SIZE = 18, ITEM_SIZE = 16, COLUMNS = 6, VISIBLE_ROWS = 5, TOTAL_SLOTS = 30;

    // 5. COLORES DEL EFECTO HOVER
    private static final int COLOR_OVERLAY_BG = 0x80000000;
    /**
     * Drawn over the hovered item's 16x16 area.
     */
    private static final int COLOR_SLOT_HOVER = 0x80FFFFFF;

    // --- SISTEMA DE BÚSQUEDA GLOBAL ---
    public record ItemKey(Item item, DataComponentPatch components) {}

    /**
     * Holds the score and id only while one search is sorted, then is mapped back to the stack.
     */
    private record RatedItem(ItemStack stack, int score, ResourceLocation id) {}

    /**
     * Lower-case search strings computed once per entry. modId is the registry namespace, name is
     * the hover name, and tooltipText is filled on first use.
     */
    public static class SearchableItem {
        public final ItemStack stack;
        public final String modId;
        public final ResourceLocation id;
        public final String name;
        public String tooltipText = null;

        public SearchableItem(ItemStack stack, ResourceLocation id) {
            this.stack = stack;
            this.id = id;
            this.modId = id.getNamespace().toLowerCase(Locale.ROOT);
            this.name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        }

        public String getTooltipText(Minecraft mc) {
            // Built on the first call as the name followed by every tooltip line, joined with
            // spaces and trimmed. Later calls return the stored string.
            if (tooltipText == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(name).append(" ");
                for (Component comp : Screen.getTooltipFromItem(mc, stack)) sb.append(comp.getString().toLowerCase(Locale.ROOT)).append(" ");
                tooltipText = sb.toString().trim();
            }
            return tooltipText;
        }
    }

    /**
     * Kept across overlay instances and across openings. It is emptied only by clearCache.
     */
    public static final List<SearchableItem> GLOBAL_SEARCH_CACHE = new ArrayList<>();
    /**
     * Set once every entry up to the end of the list has had its tooltip text resolved by
     * tickCache.
     */
    public static boolean isCacheComplete = false;
    /**
     * Index of the next entry tickCache resolves.
     */
    private static int cacheProgressIndex = 0;
    /**
     * ItemKey is a record, so two stacks of the same item with equal component patches produce the
     * same key and are cached once. Different patches produce separate entries.
     */
    private static final Set<ItemKey> CACHED_KEYS = new HashSet<>();

    /**
     * Appends only stacks whose key is new, so a repeat call adds just the new items and then
     * re-sorts the whole list by id. An empty cache is marked complete at once (0 >= 0). A
     * non-empty cache with index 0 stays incomplete until tickCache reaches the end.
     */
    public static void buildBaseCache(Level level) {
        for (ItemStack stack : PipeFilter.getAllAvailableItems(level)) {
            if (stack.isEmpty()) continue;

            ItemKey key = new ItemKey(stack.getItem(), stack.getComponentsPatch());

            // add returns false for a key already present, which skips duplicates.
            if (CACHED_KEYS.add(key)) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                GLOBAL_SEARCH_CACHE.add(new SearchableItem(stack, id));
            }
        }

        GLOBAL_SEARCH_CACHE.sort(Comparator.comparing(si -> si.id));
        isCacheComplete = cacheProgressIndex >= GLOBAL_SEARCH_CACHE.size();
    }

    /**
     * Resolves at most 100 tooltips per call, starting from cacheProgressIndex. A 250-entry cache
     * therefore finishes on the third call (100, 100, then 50). The method does nothing once the
     * cache is complete or while it is empty.
     */
    public static void tickCache(Minecraft mc) {
        if (isCacheComplete || GLOBAL_SEARCH_CACHE.isEmpty()) return;

        int parsedThisTick = 0;
        while (parsedThisTick < 100 && cacheProgressIndex < GLOBAL_SEARCH_CACHE.size()) {
            SearchableItem si = GLOBAL_SEARCH_CACHE.get(cacheProgressIndex);
            si.getTooltipText(mc); // Fuerza la resolución de tooltips e idiomas
            cacheProgressIndex++;
            parsedThisTick++;
        }

        if (cacheProgressIndex >= GLOBAL_SEARCH_CACHE.size()) isCacheComplete = true;
    }

    /**
     * Resets the list, the keys and the progress, so the next refreshItems rebuilds the cache from
     * the level.
     */
    public static void clearCache() {
        GLOBAL_SEARCH_CACHE.clear();
        CACHED_KEYS.clear();
        isCacheComplete = false;
        cacheProgressIndex = 0;
    }
    // -------------------------------------------------------------------------

    private final AbstractContainerScreen<?> parent;
    /**
     * A borderless box capped at 50 characters. render positions it each frame.
     */
    private final EditBox searchBox;

    // Subconjunto de la caché global que pasa el filtro de esta instancia
    private final List<SearchableItem> instanceItems = new ArrayList<>();
    /**
     * Replaced with a new list on each filter pass instead of being edited in place.
     */
    private List<ItemStack> filteredItems = new ArrayList<>();        // Resultado de la búsqueda actual, en orden de dibujo

    private final ButtonWidget btnClose;

    private boolean visible = false;
    private float scrollOffs = 0.0f;
    private boolean scrolling = false;
    /**
     * The panel's top-left corner, set in render and used by the click and drag hit tests.
     */
    private int x, y;

    private final Consumer<ItemStack> onItemSelected;
    private final Predicate<ItemStack> itemFilter;

    /**
     * Both widgets are created at 0,0 because render places them. Each text change moves the
     * scroll back to the top and re-filters.
     */
    public ItemSelectionOverlay(AbstractContainerScreen<?> parent, Font font, Consumer<ItemStack> onItemSelected, Predicate<ItemStack> itemFilter) {
        this.parent = parent;
        this.onItemSelected = onItemSelected;
        this.itemFilter = itemFilter;

        this.searchBox = new EditBox(font, 0, 0, SEARCH_WIDTH, SEARCH_HEIGHT, Component.empty());
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(SEARCH_MAX_LENGTH);
        this.searchBox.setResponder(s -> {
            scrollOffs = 0.0f;
            updateFilter();
        });

        refreshItems();

        this.btnClose = new ButtonWidget(0, 0, CLOSE_BTN_WIDTH, CLOSE_BTN_HEIGHT, ButtonColor.RED, ButtonIcon.CROSS, -1, Component.empty(), b -> setVisible(false));
    }

    /**
     * Tests every global cache entry against the predicate and then reapplies the current search
     * text. With no level loaded and an empty cache, the grid stays empty.
     */
    public void refreshItems() {
        Minecraft mc = parent.getMinecraft();
        if (GLOBAL_SEARCH_CACHE.isEmpty() && mc.level != null) buildBaseCache(mc.level);

        instanceItems.clear();
        for (SearchableItem si : GLOBAL_SEARCH_CACHE) {
            if (itemFilter.test(si.stack)) {
                instanceItems.add(si);
            }
        }
        updateFilter();
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private void updateFilter() {
        String filter = searchBox.getValue().toLowerCase(Locale.ROOT).trim();

        // An empty query lists every instance item in cache order, which is registry id order.
        if (filter.isEmpty()) {
            filteredItems = instanceItems.stream().map(si -> si.stack).toList();
        } else {
            // A leading "@" matches the rest of the query against the namespace only. For example,
            // "@mine" is scored against modId instead of the tooltip text.
            boolean isModSearch = filter.startsWith("@");
            String query = isModSearch ? filter.substring(1) : filter;
            Minecraft mc = parent.getMinecraft();

            filteredItems = instanceItems.stream()
                    .map(si -> {
                        // Entries that tickCache has not reached yet get their tooltip text
                        // resolved here, on demand.
                        String target = isModSearch ? si.modId : si.getTooltipText(mc);
                        int score = SearchUtils.calculateMatchScore(target, query);
                        return new RatedItem(si.stack, score, si.id);
                    })
                    .filter(ri -> ri.score < Integer.MAX_VALUE)
                    .sorted(Comparator.comparingInt((RatedItem ri) -> ri.score)
                            .thenComparing(ri -> ri.id))
                    .map(ri -> ri.stack)
                    .toList();
        }
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // The panel is re-centred each frame, and x and y are stored for the input handlers.
        x = (parent.width - GUI_WIDTH) / 2;
        y = (parent.height - GUI_HEIGHT) / 2;

        gui.pose().pushPose();
        gui.pose().translate(0, 0, Z_OFFSET);

        gui.fill(0, 0, parent.width, parent.height, COLOR_OVERLAY_BG);
        gui.blit(TEXTURE, x, y, 0, 0, GUI_WIDTH, GUI_HEIGHT);

        searchBox.setX(x + SEARCH_X);
        searchBox.setY(y + SEARCH_Y);
        searchBox.render(gui, mouseX, mouseY, partialTick);

        btnClose.setX(x + CLOSE_BTN_X);
        btnClose.setY(y + CLOSE_BTN_Y);
        btnClose.render(gui, mouseX, mouseY, partialTick);

        // The thumb offset is scrollOffs times 73 px, so 0.5 places the thumb 36 px down the
        // track.
        int thumbY = (int)(scrollOffs * SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, x + SCROLL_X, y + SCROLL_Y + thumbY, SCROLL_WIDTH, SCROLL_HEIGHT);

        renderItems(gui, mouseX, mouseY);

        gui.pose().popPose();
    }

    private void renderItems(GuiGraphics gui, int mouseX, int mouseY) {
        int totalRows = (int)Math.ceil(filteredItems.size() / (double)COLUMNS);
        // Worked example: 40 items make 7 rows, so 2 rows can scroll out of view. At scrollOffs
        // 0.5, (int)(0.5 * 2) = 1, so drawing starts at index 6. The cast truncates, so the last
        // row appears only at 1.0.
        int startIndex = (int)(scrollOffs * Math.max(0, totalRows - VISIBLE_ROWS)) * COLUMNS;

        for (int i = 0; i < TOTAL_SLOTS; i++) {
            int idx = startIndex + i;
            if (idx < filteredItems.size()) {
                int slotX = x + GRID_X + (i % COLUMNS) * SLOT_SIZE;
                int slotY = y + GRID_Y + (i / COLUMNS) * SLOT_SIZE;

                ItemStack stack = filteredItems.get(idx);
                gui.renderItem(stack, slotX, slotY);

                // Hover tests the 16 px item area, while clicks accept the full 18 px slot.
                if (mouseX >= slotX && mouseX < slotX + ITEM_SIZE && mouseY >= slotY && mouseY < slotY + ITEM_SIZE) {
                    gui.fill(RenderType.guiOverlay(), slotX, slotY, slotX + ITEM_SIZE, slotY + ITEM_SIZE, COLOR_SLOT_HOVER);

                    List<Component> currentTooltip = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), stack));
                    gui.renderComponentTooltip(Minecraft.getInstance().font, currentTooltip, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Checks run in this order: close button, search box, scroll track, then grid. Any click while
     * visible returns true, even on an empty slot or outside the panel.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        if (btnClose.mouseClicked(mouseX, mouseY, button)) return true;
        if (searchBox.mouseClicked(mouseX, mouseY, button)) return true;

        // Pressing the track only starts a drag. The thumb does not move until mouseDragged runs.
        if (button == 0 && mouseX >= x + SCROLL_X && mouseX <= x + SCROLL_X + SCROLL_WIDTH && mouseY >= y + SCROLL_Y && mouseY <= y + SCROLL_Y + SCROLL_TRACK_HEIGHT) {
            scrolling = true;
            return true;
        }

        int totalRows = (int)Math.ceil(filteredItems.size() / (double)COLUMNS);
        // This repeats renderItems' start-index math, so a clicked slot maps to the stack drawn
        // there.
        int startIndex = (int)(scrollOffs * Math.max(0, totalRows - VISIBLE_ROWS)) * COLUMNS;

        for (int i = 0; i < TOTAL_SLOTS; i++) {
            int slotX = x + GRID_X + (i % COLUMNS) * SLOT_SIZE, slotY = y + GRID_Y + (i / COLUMNS) * SLOT_SIZE;
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                int idx = startIndex + i;
                if (idx < filteredItems.size()) {
                    playClickSound();
                    // The callback runs before hiding. Hiding then clears the search text, and the
                    // responder re-filters.
                    onItemSelected.accept(filteredItems.get(idx));
                    this.setVisible(false);
                    return true;
                }
            }
        }
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;
        // The search box gets each key first. Escape hides the overlay only if the box did not
        // consume it, and every key is reported handled while visible.
        if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) this.setVisible(false);
        return true;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        // Only characters the search box accepts are reported handled.
        return visible && searchBox.charTyped(codePoint, modifiers);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Clears the drag flag even while hidden, so a release after closing does not leave
        // scrolling set.
        scrolling = false;
        return visible;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (visible && scrolling) {
            int top = y + SCROLL_Y;
            // For example, a cursor 40 px below the track top gives (40 - 7.5) / 73 ≈ 0.445,
            // clamped to the range 0 to 1.
            scrollOffs = Math.clamp(((float)mouseY - top - SCROLL_CLICK_OFFSET) / SCROLL_RANGE, 0.0f, 1.0f);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;

        int totalRows = (int)Math.ceil(filteredItems.size() / (double)COLUMNS);

        // One wheel notch moves about one row; with 7 rows the step is 1/2. When every row fits,
        // Math.max avoids dividing by zero and the step becomes 1, but startIndex stays 0 anyway.
        float step = 1.0f / Math.max(1, totalRows - VISIBLE_ROWS);
        scrollOffs = Math.clamp(scrollOffs - (float)scrollY * step, 0.0f, 1.0f);
        return true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Showing focuses the search box. Hiding clears the text and the scroll, so the next
        // opening starts blank at the top.
        searchBox.setFocused(visible);
        if (!visible) {
            searchBox.setValue("");
            scrollOffs = 0.0f;
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
