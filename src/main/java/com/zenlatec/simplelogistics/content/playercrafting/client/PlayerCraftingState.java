/*
 * Keeps the client-side state of the crafting panel shown beside the inventory screen: one shared
 * overlay widget, an open flag and the button that opens it. updateInventoryLayout must be re-run
 * whenever the widget's visibility changes, since it moves the inventory, the widget and the
 * buttons to match.
 */
package com.zenlatec.simplelogistics.content.playercrafting.client;

import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.mixin.client.AbstractContainerScreenAccessor;

import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

public class PlayerCraftingState {

    private static final PlayerCraftingOverlay WIDGET = new PlayerCraftingOverlay();
    public static boolean shouldOpenNext = false;
    public static ButtonWidget openCraftingButton;

    public static PlayerCraftingOverlay getWidget() {
        return WIDGET;
    }

    public static void updateInventoryLayout(InventoryScreen screen) {
        int defaultLeftPos = (screen.width - 176) / 2;
        int defaultTopPos = (screen.height - 166) / 2;

        if (WIDGET.isVisible()) {
            // Centres a 340-wide block (176 inventory plus 164 panel) with the inventory on its
            // right; for a 480-wide screen the left edge moves from 152 to 234.
            int newLeftPos = (screen.width - 340) / 2 + 164;
            ((AbstractContainerScreenAccessor) screen).setLeftPos(newLeftPos);
            WIDGET.updatePosition(newLeftPos, defaultTopPos);
            if (openCraftingButton != null) openCraftingButton.visible = false;
        } else {
            ((AbstractContainerScreenAccessor) screen).setLeftPos(defaultLeftPos);
            WIDGET.updatePosition(defaultLeftPos, defaultTopPos);
            if (openCraftingButton != null) {
                // Places the button 17 pixels left of the inventory and 4 below its top, for
                // example at 135, 54 on a 480 by 266 screen.
                openCraftingButton.setX(defaultLeftPos - 17);
                openCraftingButton.setY(defaultTopPos + 4);
                openCraftingButton.visible = true;
            }
        }

        // Hides every image button on the screen while the panel is open, so none of them overlaps
        // it.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof ImageButton btn) {
                btn.visible = !WIDGET.isVisible();
            }
        }
    }
}
