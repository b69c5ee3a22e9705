/*
 * Draws a modal picker over a container screen listing saved filters read from JSON files in the
 * game directory's savedfilters folder. The player can narrow them with a search box, scroll six
 * rows at a time, delete a file after confirmation, or pick one. Picking passes the entry's stored
 * string to onEntrySelected and hides the overlay. The parent screen must forward render and input
 * events; the position is recomputed on each render and reused by the input handlers, and
 * refreshFiles must be called to fill the list because the constructor leaves it empty. While the
 * confirmation dialog is open, mouse and key events go to it.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatec.simplelogistics.core.client.ui.ConfirmationOverlay;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.util.SearchUtils;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public class LoadFilterOverlay {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/selector.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    private static final ResourceLocation LIST_ELEMENT_TEX = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/element/list_element_generic.png");

    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 118;
    /**
     * Lifts the overlay's drawing in z so it covers what the parent screen has already drawn.
     */
    private static final float OVERLAY_Z_OFFSET = 600.0f;

    // Search box
    private static final int SEARCH_X = 10;
    private static final int SEARCH_Y = 10;
    private static final int SEARCH_WIDTH = 142;
    private static final int SEARCH_HEIGHT = 15;
    private static final int SEARCH_MAX_LENGTH = 50;

    // Close button
    private static final int BTN_CLOSE_X = 154;
    private static final int BTN_CLOSE_Y = 4;
    private static final int BTN_CLOSE_SIZE = 14;

    // Scrollbar
    private static final int SCROLL_X = 155;
    private static final int SCROLL_Y = 26;
    private static final int SCROLL_WIDTH = 12;
    private static final int SCROLL_HEIGHT = 15;
    private static final int SCROLL_TRACK_HEIGHT = 83;
    /**
     * 83 - 15 = 68 pixels of travel for the thumb's top edge.
     */
    private static final float SCROLL_RANGE = SCROLL_TRACK_HEIGHT - SCROLL_HEIGHT;

    // List
    private static final int LIST_X = 7;
    private static final int LIST_Y = 25;
    private static final int LIST_WIDTH = 143;
    private static final int LIST_ROW_HEIGHT = 14;
    /**
     * Only six rows exist; each delete button belongs to a row slot, not to a particular entry.
     */
    private static final int LIST_VISIBLE_ROWS = 6;
    private static final int LIST_TEXT_OFFSET_X = 4;
    private static final int LIST_TEXT_OFFSET_Y = 3;
    private static final int LIST_TEXT_WIDTH = 121;

    // Delete button
    private static final int BTN_DELETE_SIZE = 14;
    private static final int BTN_DELETE_OFFSET_X = 128;
    private static final int BTN_DELETE_OFFSET_Y = 0;

    // Colors
    private static final int COLOR_OVERLAY_BG = 0x80000000;
    private static final int COLOR_HOVER = 0x40FFFFFF;
    private static final int COLOR_TEXT = 0xFFFFFF;

    private final AbstractContainerScreen<?> parent;
    private final EditBox searchBox;
    private final ConfirmationOverlay confirmationOverlay;

    private final List<FilterEntry> allEntries;
    /**
     * Either a copy of allEntries or the search result ordered by score; every index calculation
     * uses this list.
     */
    private List<FilterEntry> filteredEntries;

    private final ButtonWidget btnClose;
    private final ButtonWidget[] deleteButtons = new ButtonWidget[LIST_VISIBLE_ROWS];

    private boolean visible = false;
    /**
     * Fraction from 0 to 1 of the scrollable range; the first shown row is scrollOffs * max(0,
     * size - 6), e.g. 10 entries at 0.5 start at entry 2.
     */
    private float scrollOffs = 0.0f;
    private boolean scrolling = false;

    /**
     * Top-left corner set during render; the mouse handlers use the value from the last frame.
     */
    private int x, y;
    private final Consumer<String> onEntrySelected;

    /**
     * One saved file: the display name, the stored string handed to the callback on selection, and
     * the path used for deletion.
     */
    public record FilterEntry(String name, String nbtString, Path filePath) {}

    public LoadFilterOverlay(AbstractContainerScreen<?> parent, Font font, Consumer<String> onEntrySelected) {
        this.parent = parent;
        this.onEntrySelected = onEntrySelected;

        this.allEntries = new ArrayList<>();
        this.filteredEntries = new ArrayList<>();

        this.searchBox = new EditBox(font, 0, 0, SEARCH_WIDTH, SEARCH_HEIGHT, Component.empty());
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(SEARCH_MAX_LENGTH);
        // Each edit resets scrolling to the top so the start index cannot point past a shorter
        // result list.
        this.searchBox.setResponder(s -> {
            this.scrollOffs = 0.0f;
            updateFilter();
        });

        this.confirmationOverlay = new ConfirmationOverlay(parent);

        this.btnClose = new ButtonWidget(0, 0, BTN_CLOSE_SIZE, BTN_CLOSE_SIZE, ButtonColor.RED, ButtonIcon.CROSS, -1, Component.empty(), b -> setVisible(false));

        for (int i = 0; i < LIST_VISIBLE_ROWS; i++) {
            final int rowIndex = i;
            this.deleteButtons[i] = new ButtonWidget(0, 0, BTN_DELETE_SIZE, BTN_DELETE_SIZE, ButtonColor.RED, ButtonIcon.DELETE, -1, Component.empty(), b -> {
                // Recomputed at click time so the button acts on whatever entry currently sits in
                // its row.
                int startIndex = (int) (scrollOffs * Math.max(0, filteredEntries.size() - LIST_VISIBLE_ROWS));
                int idx = startIndex + rowIndex;
                if (idx < filteredEntries.size()) {
                    final FilterEntry entry = filteredEntries.get(idx);
                    confirmationOverlay.show(Component.translatable("gui.simplelogistics.confirm.delete_filter"), Component.translatable("gui.simplelogistics.delete"), Component.translatable("gui.simplelogistics.cancel"), ButtonColor.RED, ButtonColor.GRAY,
                            () -> {
                                try {
                                    // The entry was captured when the dialog opened. If deletion
                                    // throws, the list is refreshed and the player is told.
                                    Files.deleteIfExists(entry.filePath());
                                    refreshFiles();
                                } catch (Exception e) {
                                    refreshFiles();
                                    Minecraft mc = Minecraft.getInstance();
                                    if (mc.player != null)
                                        mc.player.displayClientMessage(Component.literal("Could not delete " + entry.filePath().getFileName() + ": " + e), false);
                                }
                            },
                            () -> {}
                    );
                }
            });
        }
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    public void refreshFiles() {
        this.allEntries.clear();
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("savedfilters");
        // A missing folder leaves the list empty.
        if (Files.exists(dir)) {
            try (Stream<Path> stream = Files.list(dir)) {
                // Non-.json files are ignored; a file that fails to read or parse as an object, or
                // has no "nbt" field, is skipped silently, and a missing "name" falls back to the
                // file name.
                stream.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                    try {
                        String jsonStr = Files.readString(p);
                        JsonObject json = JsonParser.parseString(jsonStr).getAsJsonObject();
                        String name = json.has("name") ? json.get("name").getAsString() : p.getFileName().toString();
                        if (json.has("nbt"))
                            this.allEntries.add(new FilterEntry(name, json.get("nbt").getAsString(), p));
                    } catch (Exception e) {
                    }
                });
            } catch (Exception ignored) {
            }
        }
        // Reapplies the current search text to the freshly loaded entries.
        updateFilter();
    }

    private void updateFilter() {
        String filter = this.searchBox.getValue().toLowerCase().trim();
        if (filter.isEmpty()) {
            this.filteredEntries = new ArrayList<>(this.allEntries);
            return;
        }

        // Each entry is paired with its score in an anonymous object so the score is computed
        // once; Integer.MAX_VALUE marks no match and lower scores sort first.
        this.filteredEntries = this.allEntries.stream()
                .map(entry -> new Object() {
                    final FilterEntry e = entry;
                    final int score = SearchUtils.calculateMatchScore(entry.name().toLowerCase(), filter);
                })
                .filter(obj -> obj.score < Integer.MAX_VALUE)
                .sorted(Comparator.comparingInt(obj -> obj.score))
                .map(obj -> obj.e)
                .toList();
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;

        // Centers the panel in the parent; with odd leftover space, integer division rounds toward
        // the top-left.
        this.x = (this.parent.width - GUI_WIDTH) / 2;
        this.y = (this.parent.height - GUI_HEIGHT) / 2;

        gui.pose().pushPose();
        gui.pose().translate(0, 0, OVERLAY_Z_OFFSET);

        // Dims the whole parent screen behind the panel.
        gui.fill(0, 0, this.parent.width, this.parent.height, COLOR_OVERLAY_BG);
        gui.blit(TEXTURE, this.x, this.y, 0, 0, GUI_WIDTH, GUI_HEIGHT);

        this.searchBox.setX(this.x + SEARCH_X);
        this.searchBox.setY(this.y + SEARCH_Y);
        this.searchBox.render(gui, mouseX, mouseY, partialTick);

        this.btnClose.setX(this.x + BTN_CLOSE_X);
        this.btnClose.setY(this.y + BTN_CLOSE_Y);
        this.btnClose.render(gui, mouseX, mouseY, partialTick);

        // e.g. scrollOffs 0.5 puts the thumb 34 pixels down the 68-pixel range.
        int thumbY = (int) (scrollOffs * SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, this.x + SCROLL_X, this.y + SCROLL_Y + thumbY, SCROLL_WIDTH, SCROLL_HEIGHT);

        Font font = this.parent.getMinecraft().font;
        int startIndex = (int) (this.scrollOffs * Math.max(0, filteredEntries.size() - LIST_VISIBLE_ROWS));

        for (int i = 0; i < LIST_VISIBLE_ROWS; i++) {
            int idx = startIndex + i;
            if (idx < this.filteredEntries.size()) {
                FilterEntry entry = this.filteredEntries.get(idx);

                int rowX = this.x + LIST_X;
                int rowY = this.y + LIST_Y + (i * LIST_ROW_HEIGHT);
                int delX = rowX + BTN_DELETE_OFFSET_X;
                int delY = rowY + BTN_DELETE_OFFSET_Y;

                // The row's bottom edge is exclusive so two neighbouring rows are never both
                // hovered.
                boolean hoveringRow = mouseX >= rowX && mouseX <= rowX + LIST_WIDTH && mouseY >= rowY && mouseY < rowY + LIST_ROW_HEIGHT;
                boolean hoveringDelete = mouseX >= delX && mouseX <= delX + BTN_DELETE_SIZE && mouseY >= delY && mouseY <= delY + BTN_DELETE_SIZE;

                UIUtils.renderNineSlice(gui, LIST_ELEMENT_TEX, rowX, rowY, LIST_WIDTH, LIST_ROW_HEIGHT);

                // The row highlight is suppressed while the cursor is over that row's delete
                // button.
                if (hoveringRow && !hoveringDelete) {
                    gui.fill(rowX + 1, rowY + 1, rowX + LIST_WIDTH - 1, rowY + LIST_ROW_HEIGHT - 1, COLOR_HOVER);
                }

                UIUtils.renderScrollingString(gui, font, entry.name(), rowX + LIST_TEXT_OFFSET_X, rowY + LIST_TEXT_OFFSET_Y, LIST_TEXT_WIDTH, rowY, LIST_ROW_HEIGHT, COLOR_TEXT);

                this.deleteButtons[i].setX(delX);
                this.deleteButtons[i].setY(delY);

                this.deleteButtons[i].render(gui, mouseX, mouseY, partialTick);
            }
        }

        gui.pose().popPose();

        // Drawn after popPose, outside this overlay's z offset, and after the list so the dialog
        // sits on top.
        this.confirmationOverlay.render(gui, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.visible) return false;

        // While the dialog is open it receives every click exclusively.
        if (this.confirmationOverlay.isVisible())
            return this.confirmationOverlay.mouseClicked(mouseX, mouseY, button);
        if (this.btnClose.mouseClicked(mouseX, mouseY, button)) return true;
        if (this.searchBox.mouseClicked(mouseX, mouseY, button)) return true;

        // Pressing anywhere on the track starts a drag; the position itself only changes in
        // mouseDragged.
        if (button == 0 && mouseX >= this.x + SCROLL_X && mouseX <= this.x + SCROLL_X + SCROLL_WIDTH && mouseY >= this.y + SCROLL_Y && mouseY <= this.y + SCROLL_Y + SCROLL_TRACK_HEIGHT) {
            this.scrolling = true;
            return true;
        }

        int startIndex = (int) (this.scrollOffs * Math.max(0, this.filteredEntries.size() - LIST_VISIBLE_ROWS));
        if (mouseX >= this.x + LIST_X && mouseX <= this.x + LIST_X + LIST_WIDTH && mouseY >= this.y + LIST_Y && mouseY <= this.y + LIST_Y + (LIST_VISIBLE_ROWS * LIST_ROW_HEIGHT)) {
            // Row from the pixel offset, e.g. 30 pixels below the list top gives row 2; the bounds
            // include the bottom edge, so exactly 84 pixels down gives row 6, which the clickedRow
            // check rejects.
            int clickedRow = (int) ((mouseY - (this.y + LIST_Y)) / LIST_ROW_HEIGHT);
            int idx = startIndex + clickedRow;
            if (idx < this.filteredEntries.size() && clickedRow < LIST_VISIBLE_ROWS) {
                // The delete button gets the click first so pressing it does not also select the
                // row.
                if (this.deleteButtons[clickedRow].mouseClicked(mouseX, mouseY, button)) return true;

                playClickSound();
                this.onEntrySelected.accept(this.filteredEntries.get(idx).nbtString());
                setVisible(false);
                return true;
            }
        }
        // Clicks elsewhere are consumed while visible so the parent screen underneath does not
        // react.
        return true;
    }

    public boolean mouseReleased(double mx, double my, int btn) {
        if (this.confirmationOverlay.isVisible())
            return this.confirmationOverlay.mouseReleased(mx, my, btn);
        // Any thumb drag ends on release.
        this.scrolling = false;
        return this.visible;
    }

    public boolean mouseDragged(double mx, double mouseY, int btn, double dx, double dy) {
        if (this.confirmationOverlay.isVisible())
            return this.confirmationOverlay.mouseDragged(mx, mouseY, btn, dx, dy);
        if (this.visible && this.scrolling) {
            // Centers the thumb on the cursor, e.g. 41.5 pixels below the track top gives (41.5 -
            // 7.5) / 68 = 0.5.
            float thumbHalfHeight = SCROLL_HEIGHT / 2.0f;
            float scrollY = (float) mouseY - (this.y + SCROLL_Y) - thumbHalfHeight;
            this.scrollOffs = Math.clamp(scrollY / SCROLL_RANGE, 0.0f, 1.0f);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double sx, double scrollY) {
        if (!this.visible) return false;
        if (this.confirmationOverlay.isVisible())
            return this.confirmationOverlay.mouseScrolled(mx, my, sx, scrollY);

        // One wheel notch moves about one row: with 10 entries maxScroll is 4 and jump 0.25; the
        // floor of 1 avoids dividing by zero when six or fewer entries leave the start index at 0
        // anyway.
        int maxScroll = Math.max(1, this.filteredEntries.size() - LIST_VISIBLE_ROWS);
        float jump = 1.0f / maxScroll;
        // Positive scrollY, wheel up, lowers the offset and moves toward the top.
        this.scrollOffs = Math.clamp(this.scrollOffs - ((float) scrollY * jump), 0.0f, 1.0f);
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.visible) return false;
        if (this.confirmationOverlay.isVisible())
            return this.confirmationOverlay.keyPressed(keyCode, scanCode, modifiers);

        // The search box sees keys first so typing edits the text instead of triggering other
        // actions.
        if (this.searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;

        if (keyCode == InputConstants.KEY_ESCAPE) {
            setVisible(false);
        }
        // All keys are consumed while visible, whether or not anything handled them.
        return true;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (this.confirmationOverlay.isVisible()) return false;
        return this.visible && this.searchBox.charTyped(codePoint, modifiers);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding clears the search, scroll position and any open dialog so the next showing starts
        // fresh.
        if (!visible) {
            this.searchBox.setValue("");
            this.scrollOffs = 0.0f;
            this.confirmationOverlay.setVisible(false);
        }
        // The search box holds focus only while the overlay is shown and no dialog covers it.
        this.searchBox.setFocused(visible && !this.confirmationOverlay.isVisible());
    }

    public boolean isVisible() {
        return this.visible;
    }
}
