/*
 * Shows a modal item picker over a container screen, offering every item from the category
 * creative tabs in a searchable six-column grid with a drag scroller. The parent screen forwards
 * its render, mouse and key events here, and each handler returns false or does nothing while the
 * overlay is hidden, so those events fall through to the parent. Typing in the search box resets
 * the scroll and reruns the ranked filter. Clicking a grid item sends its stack and the target
 * block position to the server in a SetAutocrafterItemPayload and hides the overlay. The scroll
 * fraction is shared by the wheel, the scroller drag, drawing and click hit-testing, which all
 * derive the first shown row the same way.
 */
package com.zenlatec.simplelogistics.client.screen;

import com.zenlatec.simplelogistics.network.SetAutocrafterItemPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ItemSelectionOverlay {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/item_selection_menu.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");

    private final AbstractContainerScreen<?> parent;
    private final EditBox searchBox;
    /**
     * allItems is the deduplicated list in tab order, and filteredItems is what the grid currently
     * shows.
     */
    private final List<ItemStack> allItems;
    private List<ItemStack> filteredItems;

    private boolean visible = false;
    /**
     * A fraction from 0 to 1 of the way through the rows that do not fit on screen.
     */
    private float scrollOffs = 0;
    private boolean scrolling = false;

    /**
     * Set only in render, so click and drag handlers rely on the overlay having been drawn at
     * least once.
     */
    private int x, y;
    private final BlockPos targetPos;

    public ItemSelectionOverlay(AbstractContainerScreen<?> parent, Font font, BlockPos pos) {
        this.parent = parent;
        this.targetPos = pos;
        // Stacks are keyed by registry id plus the hash of their component patch, and the first
        // stack for each key wins. LinkedHashMap keeps the order in which keys were first seen, so
        // an item listed in several tabs appears once, at its first position.
        this.allItems = CreativeModeTabs.allTabs().stream()
                .filter(tab -> tab.getType() == CreativeModeTab.Type.CATEGORY)
                .flatMap(tab -> tab.getDisplayItems().stream())
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toMap(
                        s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString() + s.getComponentsPatch().hashCode(),
                        s -> s,
                        (a, b) -> a,
                        LinkedHashMap::new
                ))
                .values().stream().toList();
        this.filteredItems = new ArrayList<>(allItems);
        this.searchBox = new EditBox(font, 0, 0, 108, 16, Component.empty());
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(50);
        // Scroll resets to the top because the new list may have far fewer rows.
        this.searchBox.setResponder(s -> {
            this.scrollOffs = 0;
            updateFilter();
        });
    }

    /**
     * Pairs a stack with its match score, where a lower score ranks higher.
     */
    private record RatedItem(ItemStack stack, int score) {}

    private void updateFilter() {
        String filter = searchBox.getValue().toLowerCase().trim();
        if (filter.isEmpty()) {
            filteredItems = new ArrayList<>(allItems);
            return;
        }

        // A leading "@" matches against the item's namespace instead of its display name, for
        // example "@minecraft".
        final boolean isModSearch = filter.startsWith("@");
        final String query = isModSearch ? filter.substring(1) : filter;

        filteredItems = allItems.stream()
                .map(stack -> {
                    String target = isModSearch
                            ? BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().toLowerCase()
                            : stack.getHoverName().getString().toLowerCase();

                    int score = calculateMatchScore(target, query);
                    return new RatedItem(stack, score);
                })
                .filter(ri -> ri.score < Integer.MAX_VALUE)
                .sorted(Comparator.comparingInt(RatedItem::score))
                .map(RatedItem::stack)
                .toList();
    }

    /**
     * Scores from best to worst: 0 for exact, 1 for prefix, 2 for substring, then 100 plus a
     * per-word fuzzy sum. Example: target "iron ingot" and query "irn ingt" give edit distance 1
     * for each word, so 11 + 11 and a score of 122.
     */
    private int calculateMatchScore(String target, String query) {
        if (target.equals(query)) return 0;
        if (target.startsWith(query)) return 1;
        if (target.contains(query)) return 2;

        String[] targetWords = target.split(" ");
        String[] queryWords = query.split(" ");
        int totalFuzzyDistance = 0;
        boolean allWordsMatch = true;

        for (String q : queryWords) {
            // One-letter query words are skipped, and if every word is skipped the loop adds
            // nothing and the score is 100, so the item is kept.
            if (q.length() < 2) continue;
            int bestWordScore = Integer.MAX_VALUE;

            for (String t : targetWords) {
                if (t.contains(q)) {
                    bestWordScore = Math.min(bestWordScore, 5);
                } else {
                    int dist = getLevenshteinDistance(q, t);
                    // Words of up to four letters allow one edit and longer words allow two.
                    int threshold = (q.length() <= 4) ? 1 : 2;
                    if (dist <= threshold) {
                        bestWordScore = Math.min(bestWordScore, 10 + dist);
                    }
                }
            }

            // A single query word with no close target word rejects the whole item.
            if (bestWordScore == Integer.MAX_VALUE) {
                allWordsMatch = false;
                break;
            }
            totalFuzzyDistance += bestWordScore;
        }

        return allWordsMatch ? (100 + totalFuzzyDistance) : Integer.MAX_VALUE;
    }

    /**
     * Computes the edit distance row by row in one array. costs holds the previous row while
     * lastValue carries the current cell, so memory grows with s2 only. Example: "irn" and "iron"
     * give 1, and an empty s1 gives s2's length.
     */
    private int getLevenshteinDistance(String s1, String s2) {
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0) costs[j] = j;
                else if (j > 0) {
                    int newValue = costs[j - 1];
                    if (s1.charAt(i - 1) != s2.charAt(j - 1)) {
                        newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                    }
                    costs[j - 1] = lastValue;
                    lastValue = newValue;
                }
            }
            if (i > 0) costs[s2.length()] = lastValue;
        }
        return costs[s2.length()];
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int width = 142;
        this.x = (parent.width - width) / 2;
        int height = 120;
        this.y = (parent.height - height) / 2;
        gui.pose().pushPose();
        // Z 500 lifts the overlay above the parent screen's items and slots.
        gui.pose().translate(0, 0, 500);
        // Half-transparent black dims the whole parent screen behind the panel.
        gui.fill(0, 0, parent.width, parent.height, 0x80000000);
        gui.blit(TEXTURE, x, y, 0, 0, width, height);
        searchBox.setX(x + 10);
        searchBox.setY(y + 10);
        searchBox.render(gui, mouseX, mouseY, partialTick);
        // The 15-pixel thumb travels 73 pixels, so it spans y+22 to y+110, the same band the click
        // test uses.
        int scrollY = (int) (this.scrollOffs * 73.0F);
        gui.blitSprite(SCROLLER_SPRITE, x + 120, y + 22 + scrollY, 12, 15);
        renderItems(gui, mouseX, mouseY);
        gui.pose().popPose();
    }

    private void renderItems(GuiGraphics gui, int mouseX, int mouseY) {
        int totalRows = (int) Math.ceil(filteredItems.size() / 6.0);
        // Six items per row with five rows shown. Example: 40 items make 7 rows with 2 hidden, and
        // a scroll of 0.6 gives (int) 1.2 = 1, so drawing starts at index 6.
        int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - 5)) * 6;
        for (int i = 0; i < 30; i++) {
            int idx = startIndex + i;
            if (idx < filteredItems.size()) {
                int slotX = x + 8 + (i % 6) * 18;
                int slotY = y + 22 + (i / 6) * 18;
                gui.renderItem(filteredItems.get(idx), slotX, slotY);
                // Hover uses the 16-pixel icon, while clicks use the full 18-pixel cell.
                if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                    gui.fill(RenderType.guiOverlay(), slotX, slotY, slotX + 16, slotY + 16, 0x80FFFFFF);
                    gui.renderTooltip(Minecraft.getInstance().font, filteredItems.get(idx), mouseX, mouseY);
                }
            }
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        // Close button area in the panel's top-right corner.
        if (mouseX >= x + 119 && mouseX <= x + 133 && mouseY >= y + 4 && mouseY <= y + 18) {
            setVisible(false);
            return true;
        }
        // The search box sees the click before the scroller and the grid.
        if (searchBox.mouseClicked(mouseX, mouseY, button)) return true;
        if (button == 0 && mouseX >= x + 120 && mouseX <= x + 134 && mouseY >= y + 22 && mouseY <= y + 110) {
            this.scrolling = true;
            return true;
        }
        int totalRows = (int) Math.ceil(filteredItems.size() / 6.0);
        int startIndex = (int) (this.scrollOffs * Math.max(0, totalRows - 5)) * 6;
        for (int i = 0; i < 30; i++) {
            int slotX = x + 8 + (i % 6) * 18;
            int slotY = y + 22 + (i / 6) * 18;
            if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                int idx = startIndex + i;
                if (idx < filteredItems.size()) {
                    PacketDistributor.sendToServer(new SetAutocrafterItemPayload(targetPos, filteredItems.get(idx)));
                    setVisible(false);
                    return true;
                }
            }
        }
        // Clicks that hit nothing are still consumed, so the parent screen never sees them while
        // the overlay is open.
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;
        if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        // 256 is the GLFW Escape key. Every key is consumed while the overlay is visible.
        if (keyCode == 256) {
            setVisible(false);
        }
        return true;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return visible && searchBox.charTyped(codePoint, modifiers);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Drag state clears even while hidden, so a scroll drag never resumes on the next open.
        this.scrolling = false;
        return visible;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (visible && this.scrolling) {
            int top = y + 22;
            // Centres the thumb on the cursor. Example: mouseY at y+22+44 gives (44 - 7.5) / 73 =
            // 0.5.
            this.scrollOffs = ((float) mouseY - top - 7.5F) / 73.0F;
            this.scrollOffs = Math.clamp(this.scrollOffs, 0.0F, 1.0F);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        int totalRows = (int) Math.ceil(filteredItems.size() / 6.0);
        // One wheel notch moves about one row. With five rows or fewer the divisor stays 1 and the
        // first row remains 0 whatever the offset.
        float step = 1f / Math.max(1, totalRows - 5);
        this.scrollOffs = Math.clamp(this.scrollOffs - (float) scrollY * step, 0f, 1f);
        return true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Focus follows visibility, so typed characters reach the search box only while the
        // overlay is open.
        searchBox.setFocused(visible);
    }

    public boolean isVisible() { return visible; }
}
