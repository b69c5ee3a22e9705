/*
 * Shows a modal picker over a container screen that lists item attributes and item tags, filters
 * them by search text, and reports the chosen entry to a callback. refreshTags builds the full
 * list from the item and creative tab registries, then updateFilter narrows and ranks it whenever
 * the search text changes. render lays out the panel each frame and stores its corner in x and y,
 * which the mouse handlers then use for hit-testing. Scrolling is held as one fraction,
 * scrollOffs, that the scrollbar, wheel, row drawing, tooltip and click handling all turn into the
 * first visible row the same way. While visible, the overlay consumes clicks and key presses so
 * the parent screen does not act on them.
 */
package com.zenlatec.simplelogistics.core.client.ui;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.AddedByAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.util.SearchUtils;
import com.zenlatec.simplelogistics.core.util.UIUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;

/**
 * Selection overlay for Item Tags and Mod Attributes.
 */
public class TagSelectionOverlay {

    /**
     * One selectable row: id is the attribute id or the tag location string, and isAttribute picks
     * the text colour and tells the callback which kind was chosen.
     */
    public static class TagEntry {
        public final String id;
        public final Component displayName;
        public final boolean isAttribute;

        public TagEntry(String id, Component displayName, boolean isAttribute) {
            this.id = id;
            this.displayName = displayName;
            this.isAttribute = isAttribute;
        }
    }

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/selector.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    private static final ResourceLocation LIST_ELEMENT_TEX = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/element/list_element_generic.png");

    // --- Layout Constants ---
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 118;
    private static final int SEARCH_OFFSET_X = 10; private static final int SEARCH_OFFSET_Y = 10;
    private static final int SEARCH_WIDTH = 143; private static final int SEARCH_HEIGHT = 15;
    private static final int SEARCH_MAX_LENGTH = 50;
    private static final int TAG_OFFSET_X = 7; private static final int TAG_OFFSET_Y = 25;
    private static final int TAG_ITEM_WIDTH = 143; private static final int TAG_ITEM_HEIGHT = 14;
    private static final int TAG_TEXT_MAX_WIDTH = 134;
    private static final int TAG_VISIBLE_ROWS = 6; private static final int TAG_AREA_HEIGHT = 85;
    private static final int SCROLL_TRACK_X = 155; private static final int SCROLL_TRACK_Y = 26;
    private static final int SCROLL_TRACK_WIDTH = 12; private static final int SCROLL_TRACK_HEIGHT = 83;
    private static final int SCROLL_THUMB_WIDTH = 12; private static final int SCROLL_THUMB_HEIGHT = 15;
    /**
     * Thumb travel in pixels, equal to SCROLL_TRACK_HEIGHT minus SCROLL_THUMB_HEIGHT (83 - 15), so
     * scrollOffs 1.0 puts the thumb at the bottom of the track.
     */
    private static final float SCROLL_RANGE = 68.0f;

    private static final int EXIT_BTN_X = 154; private static final int EXIT_BTN_Y = 4;
    private static final int EXIT_BTN_WIDTH = 14; private static final int EXIT_BTN_HEIGHT = 14;

    private static final float Z_OFFSET = 600.0f;
    private static final int COLOR_BACKDROP = 0x80000000;
    private static final int COLOR_HOVER = 0x40FFFFFF;
    private static final int COLOR_TEXT_TAG = 0xFFFFFF;
    private static final int COLOR_TEXT_ATTR = 0xFFFFAA;

    private static final int KEY_ESC = 256;

    private final AbstractContainerScreen<?> parent;
    private final Consumer<TagEntry> onEntrySelected;
    private final EditBox searchBox;
    private final List<TagEntry> allEntries;
    private List<TagEntry> filteredEntries;
    private final ButtonWidget btnExit;

    private boolean visible = false;
    /**
     * Scroll position as a fraction from 0 to 1 of the rows hidden below the first six, not a row
     * index.
     */
    private float scrollOffs = 0.0f;
    private boolean scrolling = false;
    /**
     * Panel corner, recomputed in render; until the first render both are 0, so hit-testing is
     * only correct after a frame has been drawn.
     */
    private int x, y;

    public TagSelectionOverlay(AbstractContainerScreen<?> parent, Font font, Consumer<TagEntry> onEntrySelected) {
        this.parent = parent;
        this.onEntrySelected = onEntrySelected;
        this.allEntries = new ArrayList<>();
        this.filteredEntries = new ArrayList<>();

        this.searchBox = new EditBox(font, 0, 0, SEARCH_WIDTH, SEARCH_HEIGHT, Component.empty());
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(SEARCH_MAX_LENGTH);
        // Any edit jumps back to the top, because a shorter filtered list could otherwise start
        // past its last row.
        this.searchBox.setResponder(s -> {
            this.scrollOffs = 0.0f;
            updateFilter();
        });

        this.btnExit = new ButtonWidget(0, 0, EXIT_BTN_WIDTH, EXIT_BTN_HEIGHT, ButtonColor.RED, ButtonIcon.CROSS, 0xFFFFFFFF, Component.empty(), btn -> setVisible(false));

        refreshTags();
    }

    /**
     * Rebuilds every entry from the current registries and drops choices that would match one item
     * or fewer, so each offered filter actually distinguishes items.
     */
    public void refreshTags() {
        allEntries.clear();

        // Item count per namespace, used to judge the mod attributes below.
        Map<String, Integer> modCounts = new HashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            String modId = BuiltInRegistries.ITEM.getKey(item).getNamespace();
            modCounts.put(modId, modCounts.getOrDefault(modId, 0) + 1);
        }

        for (ItemAttribute attr : ItemAttributeRegistry.getAllSelectableAttributes()) {
            if (attr instanceof AddedByAttribute) {
                // Drops the first four characters of the attribute id and treats the rest as a
                // namespace; a namespace with a single item is left out.
                String modId = attr.getAttributeId().substring(4);
                if (modCounts.getOrDefault(modId, 0) > 1) {
                    allEntries.add(new TagEntry(attr.getAttributeId(), attr.getDisplayName(), true));
                }
            } else if (attr instanceof InGroupAttribute) {
                // Same prefix stripping, but the rest is parsed as a creative tab id; a tab the
                // registry does not know is skipped.
                ResourceLocation tabId = ResourceLocation.parse(attr.getAttributeId().substring(4));
                var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
                if (tab != null) {
                    int count;
                    // A synced item list is used when one exists, otherwise the tab's own display
                    // items are counted.
                    if (InGroupAttribute.isTabSynced(tabId)) {
                        count = InGroupAttribute.getSyncedTabItems(tabId).size();
                    } else {
                        count = tab.getDisplayItems().size();
                    }
                    if (count > 1) {
                        allEntries.add(new TagEntry(attr.getAttributeId(), attr.getDisplayName(), true));
                    }
                }
            } else {
                // Any other attribute kind is always offered, with no count check.
                allEntries.add(new TagEntry(attr.getAttributeId(), attr.getDisplayName(), true));
            }
        }

        BuiltInRegistries.ITEM.getTagNames().forEach(tagKey -> {
            int count = 0;
            // Counting stops at two, since only "more than one" matters, so large tags are not
            // walked in full.
            for (var ignored : BuiltInRegistries.ITEM.getTagOrEmpty(tagKey)) {
                if (++count > 1) break;
            }
            if (count > 1) {
                String tag = tagKey.location().toString();
                allEntries.add(new TagEntry(tag, Component.literal(tag), false));
            }
        });

        // Case-insensitive by the shown text, so "Apple" and "apple" sort together; this order is
        // also the tie-break for equal search scores.
        allEntries.sort(Comparator
                .comparing((TagEntry e) -> e.displayName.getString(), String.CASE_INSENSITIVE_ORDER));
        // Reapplies any search text still in the box to the new list.
        updateFilter();
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private record RatedTag(TagEntry entry, int score) {}

    /**
     * An empty or whitespace-only query shows everything; otherwise each entry keeps the better
     * (lower) of its id score and name score.
     */
    private void updateFilter() {
        String filter = this.searchBox.getValue().toLowerCase().trim();
        if (filter.isEmpty()) {
            this.filteredEntries = new ArrayList<>(this.allEntries);
            return;
        }

        this.filteredEntries = this.allEntries.stream()
                .map(entry -> {
                    String targetId = entry.id.toLowerCase(); String targetName = entry.displayName.getString().toLowerCase();
                    int scoreId = SearchUtils.calculateMatchScore(targetId, filter); int scoreName = SearchUtils.calculateMatchScore(targetName, filter);
                    return new RatedTag(entry, Math.min(scoreId, scoreName));
                })
                .filter(rt -> rt.score < Integer.MAX_VALUE)
                .sorted(Comparator.comparingInt(rt -> rt.score))
                .map(rt -> rt.entry)
                .toList();
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;

        // Centred on the parent each frame, so resizing the window moves the panel without extra
        // handling.
        this.x = (this.parent.width - GUI_WIDTH) / 2;
        this.y = (this.parent.height - GUI_HEIGHT) / 2;

        gui.pose().pushPose();
        // Lifts the whole overlay in depth so it draws above the parent screen's items and labels.
        gui.pose().translate(0, 0, Z_OFFSET);

        gui.fill(0, 0, this.parent.width, this.parent.height, COLOR_BACKDROP);
        gui.blit(TEXTURE, x, y, 0, 0, GUI_WIDTH, GUI_HEIGHT);

        searchBox.setX(x + SEARCH_OFFSET_X); searchBox.setY(y + SEARCH_OFFSET_Y);
        searchBox.render(gui, mouseX, mouseY, partialTick);

        btnExit.setX(x + EXIT_BTN_X); btnExit.setY(y + EXIT_BTN_Y);
        btnExit.render(gui, mouseX, mouseY, partialTick);

        // Example: scrollOffs 0.5 gives 0.5 × 68 = 34 pixels below the track top.
        int scrollY = (int) (this.scrollOffs * SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, x + SCROLL_TRACK_X, y + SCROLL_TRACK_Y + scrollY, SCROLL_THUMB_WIDTH, SCROLL_THUMB_HEIGHT);

        this.renderEntries(gui, mouseX, mouseY);
        gui.pose().popPose();

        // Drawn after popPose with its own, higher depth lift so the tooltip sits above the panel.
        this.renderTooltip(gui, mouseX, mouseY);
    }

    private void renderTooltip(GuiGraphics gui, int mouseX, int mouseY) {
        // The area is 85 pixels tall while six rows fill 84, so the bottom pixel maps to row 6,
        // which the hoveredRow check below rejects.
        if (mouseX >= x + TAG_OFFSET_X && mouseX <= x + TAG_OFFSET_X + TAG_ITEM_WIDTH
                && mouseY >= y + TAG_OFFSET_Y && mouseY <= y + TAG_OFFSET_Y + TAG_AREA_HEIGHT) {

            int hoveredRow = (mouseY - (y + TAG_OFFSET_Y)) / TAG_ITEM_HEIGHT;
            int totalRows = this.filteredEntries.size();
            // Same first-row formula as renderEntries and mouseClicked; example: 20 entries and
            // scrollOffs 0.5 give 0.5 × (20 − 6) = 7, so rows 7 to 12 are visible.
            int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - TAG_VISIBLE_ROWS));
            int idx = startIndex + hoveredRow;

            if (idx < this.filteredEntries.size() && hoveredRow < TAG_VISIBLE_ROWS) {
                TagEntry entry = this.filteredEntries.get(idx);
                Font font = this.parent.getMinecraft().font;
                gui.pose().pushPose();
                gui.pose().translate(0, 0, 700.0f);
                gui.renderTooltip(font, entry.displayName, mouseX, mouseY);
                gui.pose().popPose();
            }
        }
    }

    private void renderEntries(GuiGraphics gui, int mouseX, int mouseY) {
        int totalRows = this.filteredEntries.size();
        int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - TAG_VISIBLE_ROWS));
        Font font = this.parent.getMinecraft().font;

        // Always six slots; with fewer entries the rest are left empty.
        for (int i = 0; i < TAG_VISIBLE_ROWS; i++) {
            int idx = startIndex + i;
            if (idx < this.filteredEntries.size()) {
                TagEntry entry = this.filteredEntries.get(idx);
                int textX = x + TAG_OFFSET_X;
                int textY = y + TAG_OFFSET_Y + (i * TAG_ITEM_HEIGHT);

                boolean hovered = mouseX >= textX && mouseX <= textX + TAG_ITEM_WIDTH && mouseY >= textY && mouseY < textY + TAG_ITEM_HEIGHT;
                UIUtils.renderNineSlice(gui, LIST_ELEMENT_TEX, textX, textY, TAG_ITEM_WIDTH, TAG_ITEM_HEIGHT);
                if (hovered) gui.fill(textX + 1, textY + 1, textX + TAG_ITEM_WIDTH - 1, textY + TAG_ITEM_HEIGHT - 1, COLOR_HOVER);

                int color = entry.isAttribute ? COLOR_TEXT_ATTR : COLOR_TEXT_TAG;
                // Names wider than TAG_TEXT_MAX_WIDTH are handed to the scrolling text helper
                // instead of being cut off.
                UIUtils.renderScrollingString(gui, font, entry.displayName.getString(), textX + 4, textY + 3, TAG_TEXT_MAX_WIDTH, textY, TAG_ITEM_HEIGHT, color);
            }
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;

        // 1. Check Exit Button and Search Box
        if (btnExit.mouseClicked(mouseX, mouseY, button)) return true;
        if (searchBox.mouseClicked(mouseX, mouseY, button)) return true;

        // 2. Check Scrollbar Area (Enable Dragging)
        if (button == 0 && mouseX >= x + SCROLL_TRACK_X && mouseX <= x + SCROLL_TRACK_X + SCROLL_TRACK_WIDTH
                && mouseY >= y + SCROLL_TRACK_Y && mouseY <= y + SCROLL_TRACK_Y + SCROLL_TRACK_HEIGHT) {
            this.scrolling = true;
            return true;
        }

        // 3. Check List Items
        int totalRows = this.filteredEntries.size();
        int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - TAG_VISIBLE_ROWS));
        if (mouseX >= x + TAG_OFFSET_X && mouseX <= x + TAG_OFFSET_X + TAG_ITEM_WIDTH
                && mouseY >= y + TAG_OFFSET_Y && mouseY <= y + TAG_OFFSET_Y + TAG_AREA_HEIGHT) {
            // Integer division of the pixel offset picks the row; 14 pixels per row, so an offset
            // of 30 is row 2.
            int clickedRow = (int) ((mouseY - (y + TAG_OFFSET_Y)) / TAG_ITEM_HEIGHT);
            int idx = startIndex + clickedRow;
            if (idx < this.filteredEntries.size() && clickedRow < TAG_VISIBLE_ROWS) {
                // The overlay hides itself after the callback, which clears the search text and
                // scroll.
                playClickSound(); onEntrySelected.accept(this.filteredEntries.get(idx)); setVisible(false); return true;
            }
        }
        // Clicks anywhere else, including outside the panel, are swallowed so the container slots
        // underneath cannot be used.
        return true; // Click consumed by backdrop
    }

    // Release the scrollbar drag when the mouse button is lifted
    public boolean mouseReleased(double ignoredmouseX, double ignoredmouseY, int ignoredbutton) {
        // Cleared unconditionally so a drag never outlives the button press, even if the overlay
        // was closed mid-drag.
        scrolling = false;
        return visible;
    }

    // Handle scrollbar movement: update scrollOffs based on vertical mouse position
    public boolean mouseDragged(double ignoredmouseX, double mouseY, int ignoredbutton, double ignoreddragX, double ignoreddragY) {
        if (visible && scrolling) {
            int top = y + SCROLL_TRACK_Y;
            float thumbHalfHeight = (float) SCROLL_THUMB_HEIGHT / 2F;
            // Centres the thumb on the cursor; example: cursor at top + 41.5 gives (41.5 − 7.5) /
            // 68 = 0.5. Clamping keeps drags past either end at 0 or 1.
            this.scrollOffs = Math.clamp(((float) mouseY - top - thumbHalfHeight) / SCROLL_RANGE, 0.0f, 1.0f);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double ignoredmouseX, double ignoredmouseY, double ignoredscrollX, double scrollY) {
        if (!visible) return false;
        // One wheel notch moves one row: with 20 entries the step is 1/14; with six or fewer, max
        // keeps the divisor at 1 and the clamp pins the offset at 0.
        float step = 1.0f / Math.max(1, this.filteredEntries.size() - TAG_VISIBLE_ROWS);
        // Positive scrollY (wheel up) lowers the offset, moving toward the top of the list.
        this.scrollOffs = Math.clamp(this.scrollOffs - (float) scrollY * step, 0.0f, 1.0f);
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;
        // The search box sees keys first, so typing or editing keys in it are not treated as
        // commands.
        if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == KEY_ESC) {
            setVisible(false); return true;
        }
        // Every other key is consumed too, so keys the parent would react to, such as closing the
        // screen, are blocked while the overlay is open.
        return true;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        // Characters only go to the search box while visible; otherwise the parent gets them.
        return visible && searchBox.charTyped(codePoint, modifiers);
    }

    public void setVisible(boolean visible) {
        // Focus follows visibility so typing goes straight into the search box when the overlay
        // opens.
        this.visible = visible; searchBox.setFocused(visible);
        if (!visible) {
            // Clearing the text also runs the responder set in the constructor, which restores the
            // full list for the next opening.
            searchBox.setValue(""); this.scrollOffs = 0.0f;
        }
    }

    public boolean isVisible() { return this.visible; }
}
