/*
 * Draws a modal overlay over the autocrafter screen that lists every recipe producing the menu's
 * current output item and lets the player pick one. setVisible(true) resets scrolling and rebuilds
 * the sorted list, and the host screen must forward render, mouse and key events to it. render
 * recomputes the centered origin into x and y each frame, and the click and drag handlers reuse
 * that origin, so hit-testing matches the last frame drawn. Clicking a row sends its position in
 * the sorted list to the server as a container button click and closes the overlay. scrollOffs, a
 * fraction from 0 to 1, drives the scroller thumb, the mouse wheel and the list offset alike.
 */
package com.zenlatec.simplelogistics.content.autocrafter.client;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterMenu;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Overlay for selecting which recipe to use in the Autocrafter.
 */
public class RecipeSelectionOverlay {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/recipe_selector.png");
    private static final ResourceLocation ELEMENT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/element/recipe_list_element.png");
    private static final ResourceLocation SELECTED_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/element/list_element_selected.png");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot.png");
    private static final ResourceLocation SLOT_WITH_CHANCE_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot_with_chance.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    
    private static final int GUI_WIDTH = 199;
    private static final int GUI_HEIGHT = 175;
    /**
     * Depth added to the pose so the overlay draws over items and widgets the parent screen has
     * already drawn.
     */
    private static final float Z_OFFSET = 500.0F;
    /**
     * ARGB colour with alpha 0x80, which gives a half-transparent black dim over the parent
     * screen.
     */
    private static final int COLOR_OVERLAY_BG = 0x80000000;
    
    private final AbstractContainerScreen<?> parent;
    private final AutocrafterMenu menu;
    private final Font font;
    private final ButtonWidget closeButton;
    
    private List<AutocrafterRecipe> recipes = new ArrayList<>();
    private boolean visible = false;
    /**
     * Fraction of the scrollable range; render and mouseClicked turn it into pixels by multiplying
     * by maxScroll.
     */
    private float scrollOffs = 0.0F;
    /**
     * Set by a left press on the scroller track and cleared on any release; mouseDragged only
     * moves the thumb while it is true.
     */
    private boolean scrolling = false;
    
    /**
     * Top-left corner written by render; before the first render both are 0.
     */
    private int x, y;

    /**
     * Creates a recipe selection overlay.
     * @param parent The parent container screen.
     * @param menu The autocrafter menu.
     * @param font The font renderer.
     */
    public RecipeSelectionOverlay(AbstractContainerScreen<?> parent, AutocrafterMenu menu, Font font) {
        this.parent = parent;
        this.menu = menu;
        this.font = font;
        // Placed at 0,0 here because render moves it beside the top-right corner every frame.
        this.closeButton = new ButtonWidget(0, 0, 14, 14, ButtonColor.RED, ButtonIcon.CROSS, Component.empty(), btn -> this.setVisible(false));
    }

    /**
     * Updates the list of available recipes based on the current output target.
     */
    private void updateRecipes() {
        ItemStack output = menu.getOutputItem();
        // With no output item the list is emptied, so render draws no rows and list clicks fall
        // through to the consume-all return.
        if (output.isEmpty()) {
            recipes.clear();
            return;
        }
        
        // Sorting is done on a fresh ArrayList rather than on the list the cache returns.
        List<AutocrafterRecipe> potentialRecipes = new ArrayList<>(com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache.getRecipesFor(output));
        
        // Ordering is deterministic because the clicked row index is what gets sent to the server:
        // recipes without upgrades come first, then recipes that need upgrades ordered by their
        // upgrades' sorted registry keys joined with commas, and any remaining tie is broken by
        // the recipe identifier string.
        potentialRecipes.sort((r1, r2) -> {
            boolean r1HasUpgrades = !r1.getRequiredUpgrades().isEmpty();
            boolean r2HasUpgrades = !r2.getRequiredUpgrades().isEmpty();
            
            // Standard first (no upgrades)
            if (r1HasUpgrades != r2HasUpgrades) {
                return r1HasUpgrades ? 1 : -1; // Standard (false) comes before Upgrade (true)
            }
            
            // If both are in same category (both upgrades or both not), sort by stable identifier
            if (r1HasUpgrades) {
                // Both have upgrades: sort by the joined string of upgrades first
                String upgrades1 = r1.getRequiredUpgrades().stream()
                        .map(item -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString())
                        .sorted()
                        .collect(java.util.stream.Collectors.joining(","));
                String upgrades2 = r2.getRequiredUpgrades().stream()
                        .map(item -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString())
                        .sorted()
                        .collect(java.util.stream.Collectors.joining(","));
                // Plain string order, so a set "a" sorts before "a,b" because it is a prefix of
                // it.
                int upgradeComparison = upgrades1.compareTo(upgrades2);
                if (upgradeComparison != 0) return upgradeComparison;
            }

            return AutocrafterBlockEntity.getRecipeStringIdentifier(r1)
                    .compareTo(AutocrafterBlockEntity.getRecipeStringIdentifier(r2));
        });
        
        this.recipes = potentialRecipes;
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        
        // Centralize in parent screen
        this.x = (parent.width - GUI_WIDTH) / 2;
        // Integer division centers the panel; for a parent width of 427 this gives x = (427 - 199)
        // / 2 = 114.
        this.y = (parent.height - GUI_HEIGHT) / 2;
        
        gui.pose().pushPose();
        gui.pose().translate(0, 0, Z_OFFSET);
        
        // Darken everything
        gui.fill(0, 0, parent.width, parent.height, COLOR_OVERLAY_BG);
        
        // Background
        gui.blit(TEXTURE, x, y, 0, 0, GUI_WIDTH, GUI_HEIGHT, 256, 256);
        
        // Title
        gui.drawString(font, Component.translatable("gui.simplelogistics.select_recipe"), x + 7, y + 7, 0x404040, false);
        
        // Close button
        closeButton.setX(x + GUI_WIDTH - 22);
        // Close button sits 22 px in from the right edge, at x + 177, and 4 px below the top.
        closeButton.setY(y + 4);
        closeButton.render(gui, mouseX, mouseY, partialTick);
        
        // Scroller
        int maxScroll = Math.max(0, recipes.size() * 58 - 143);
        // The thumb can travel 126 px, the 141 px track minus the 15 px thumb.
        int thumbY = (int) (scrollOffs * 126.0F); // Thumb travel: 141px track minus 15px thumb
        gui.blitSprite(SCROLLER_SPRITE, x + GUI_WIDTH - 21, y + 26 + thumbY, 12, 15);
        
        // Scissor for list
        gui.enableScissor(x + 7, y + 25, x + 7 + 166, y + 25 + 143);
        
        int scrollPixelOffset = (int) (scrollOffs * maxScroll);
        for (int i = 0; i < recipes.size(); i++) {
            int elementY = y + 25 + i * 58 - scrollPixelOffset;
            // Rows entirely above or below the viewport are skipped; scissoring handles those that
            // partly overlap.
            if (elementY + 58 < y + 25 || elementY > y + 25 + 143) continue;
            
            renderRecipeElement(gui, recipes.get(i), i, x + 7, elementY, mouseX, mouseY);
        }
        
        gui.disableScissor();
        
        gui.pose().popPose();
    }

    /**
     * Lays out one 166 by 58 row: an upgrade column on the left, a 4 by 3 ingredient grid starting
     * at eX + 38 and a 2 by 3 output grid starting at eX + 128.
     */
    private void renderRecipeElement(GuiGraphics gui, AutocrafterRecipe recipe, int index, int eX, int eY, int mouseX, int mouseY) {
        gui.blit(ELEMENT_TEXTURE, eX, eY, 0, 0, 166, 58, 166, 58);
        
        // Selection highlight
        if (index == menu.getCurrentRecipeIndex()) {
            // The selected recipe's highlight takes precedence, so hovering over the selected row
            // adds no hover fill.
            UIUtils.renderNineSlice(gui, SELECTED_TEXTURE, eX, eY, 166, 58);
        } else if (mouseX >= eX && mouseX <= eX + 166 && mouseY >= eY && mouseY <= eY + 58) {
            // Subtle hover highlight
            gui.fill(eX, eY, eX + 166, eY + 58, 0x30FFFFFF);
        }
        
        // Required upgrades (Left)
        List<Item> upgrades = recipe.getRequiredUpgrades();
        // Only three 18 px slots fit in the 58 px row, so any further upgrades are not drawn.
        for (int j = 0; j < Math.min(3, upgrades.size()); j++) { // Cap at 3 for 58px height
            gui.renderItem(new ItemStack(upgrades.get(j)), eX + 2 + 1, eY + 2 + j * 18 + 1);
        }
        
        // Grid inputs (4 columns x 3 rows)
        for (int j = 0; j < 12; j++) {
            // Expects getIngredients to hold at least 12 entries, one per grid cell; empty entries
            // leave their cell blank.
            var ing = recipe.getIngredients().get(j);
            if (!ing.isEmpty()) {
                ItemStack[] items = ing.getItems();
                if (items.length > 0) {
                    int col = j % 4;
                    int row = j / 4;
                    // Cycle through alternative items once per second
                    int displayIndex = (int) ((Minecraft.getInstance().level.getGameTime() / 20) % items.length);
                    // The stack is copied so that setting the per-cell count does not alter the
                    // ingredient's own stack.
                    ItemStack toDraw = items[displayIndex].copy();
                    toDraw.setCount(recipe.getCountFor(j));
                    gui.renderItem(toDraw, eX + 38 + col * 18 + 1, eY + 2 + row * 18 + 1);
                    gui.renderItemDecorations(font, toDraw, eX + 38 + col * 18 + 1, eY + 2 + row * 18 + 1);
                }
            }
        }
        
        // Outputs (up to 6)
        int outputsCount = 1 + recipe.getAdditionalResults().size();
        
        // Custom slot indices based on count
        int[] slotsToUse;
        // A slot index maps to column index % 2 and row index / 2. One output uses slot 2, the
        // middle-left cell; two use the middle row; three or four use the lower two rows; five or
        // more use all six. Outputs beyond the sixth are not drawn.
        if (outputsCount <= 1) {
            slotsToUse = new int[]{2}; // Slot 3 (index 2)
        } else if (outputsCount == 2) {
            slotsToUse = new int[]{2, 3}; // Slots 3-4 (indices 2, 3)
        } else if (outputsCount <= 4) {
            slotsToUse = new int[]{2, 3, 4, 5}; // Slots 3-6 (indices 2, 3, 4, 5)
        } else {
            slotsToUse = new int[]{0, 1, 2, 3, 4, 5}; // All 6 slots
        }

        for (int j = 0; j < outputsCount && j < slotsToUse.length; j++) {
            int gridIdx = slotsToUse[j];
            int outCol = gridIdx % 2;
            int outRow = gridIdx / 2;
            
            int outX = eX + 128 + outCol * 18;
            int outY = eY + 2 + outRow * 18;
            
            // Index 0 is the main result, and later indices are shifted by one into the additional
            // results.
            float chance = j == 0 ? recipe.getResultChance() : recipe.getAdditionalResults().get(j-1).chance();
            // Any chance below 1.0 switches to the slot texture that marks a chance output.
            ResourceLocation tex = chance < 1.0f ? SLOT_WITH_CHANCE_TEXTURE : SLOT_TEXTURE;
            gui.blit(tex, outX, outY, 0, 0, 18, 18, 18, 18);
            
            ItemStack stackToRender = j == 0 ? recipe.getResult() : recipe.getAdditionalResults().get(j-1).stack();
            gui.renderItem(stackToRender, outX + 1, outY + 1);
            gui.renderItemDecorations(font, stackToRender, outX + 1, outY + 1);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        // The close button is tested first, so its area takes priority over the list and the
        // scroller.
        if (closeButton.mouseClicked(mouseX, mouseY, button)) return true;
        
        // Scroller
        if (button == 0 && mouseX >= x + GUI_WIDTH - 21 && mouseX <= x + GUI_WIDTH - 21 + 12 && 
            mouseY >= y + 26 && mouseY <= y + 26 + 141) {
            // The track is 12 px wide and 141 px tall, starting 26 px below the top, matching
            // where render draws the thumb.
            scrolling = true;
            return true;
        }

        // Click on recipe list
        if (mouseX >= x + 7 && mouseX <= x + 7 + 166 && mouseY >= y + 25 && mouseY <= y + 25 + 143) {
            // Recomputes the same pixel offset as render so the hit row matches the drawn row.
            // With four rows and scrollOffs 0.5 the offset is 44 px, so a click 30 px below the
            // list top gives localY 74 and index 1.
            int maxScroll = Math.max(0, recipes.size() * 58 - 143);
            int scrollPixelOffset = (int) (scrollOffs * maxScroll);
            int localY = (int) (mouseY - (y + 25)) + scrollPixelOffset;
            int clickedIndex = localY / 58;
            
            // Clicks below the last row select nothing but are still consumed by the final return.
            if (clickedIndex >= 0 && clickedIndex < recipes.size()) {
                // Play click sound
                Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                // Send selection to server
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, clickedIndex);
                setVisible(false);
                return true;
            }
        }
        
        return true; // Consume all clicks when visible
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!visible || !scrolling) return false;
        int top = y + 26;
        // Subtracting half the 15 px thumb height keeps the thumb centered on the cursor while
        // dragging.
        float relativeY = (float)mouseY - top - 7.5F; // Offset by half thumb height
        scrollOffs = Math.clamp(relativeY / 126.0F, 0.0F, 1.0F);
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        // Scroll 20px per step
        // Total scrollable content = (recipes.size() * 58) - 143 (display height)
        int maxScrollHeight = Math.max(1, recipes.size() * 58 - 143);
        float step = 20.0F / (float)maxScrollHeight; // Normalized step
        // A positive scrollY, which is wheel up, lowers the offset and moves the list toward its
        // top.
        scrollOffs = Math.clamp(scrollOffs - (float)scrollY * step, 0.0F, 1.0F);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared even while hidden, so a drag cannot stay active after the overlay closes.
        scrolling = false;
        return visible;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;
        // Key code 256 is the GLFW escape key; escape or the inventory key closes only the overlay
        // and not the parent screen.
        if (keyCode == 256 || Minecraft.getInstance().options.keyInventory.matches(keyCode, scanCode)) {
            setVisible(false);
            return true;
        }
        return true; // Consume key presses
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            // Each time the overlay opens, the scroll is reset and the list is rebuilt from the
            // menu's current output item.
            this.scrollOffs = 0.0F;
            updateRecipes();
        }
    }
    
    public boolean isVisible() {
        return visible;
    }
}
