/*
 * Screen that shows the config values from ModConfig.CATEGORY_CONFIGS in a ConfigList, grouped
 * under category headers, with a Done button below. Rows write values into their specs while
 * editing, and closing the screen saves the spec and returns to the screen that opened it.
 */
package com.zenlatec.simplelogistics.client.gui;

import com.zenlatec.simplelogistics.ModConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigScreen extends Screen {
    private final Screen parent;
    private ConfigList configList;

    public ConfigScreen(Screen parent) {
        super(Component.literal("SimpleLogistics Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The list runs from y 32 down to 40 pixels above the bottom. On a 240 pixel tall screen
        // that is y 32 to 200, with rows 25 pixels apart.
        int topMargin = 32;
        int buttonsAreaHeight = 40; // Height reserved for buttons at the bottom
        int listBottom = this.height - buttonsAreaHeight;

        this.configList = new ConfigList(this, this.minecraft, this.width, listBottom - topMargin, topMargin, listBottom, 25);
        this.configList.setX(0);
        this.addRenderableWidget(this.configList);

        addConfigsToList();

        // Button below the list, centered
        int buttonWidth = 200;
        // Centred 200 pixel button placed 30 pixels above the bottom, inside the band the list
        // leaves free; on a 400 by 240 screen it sits at x 100, y 210.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds((this.width - buttonWidth) / 2, this.height - 30, buttonWidth, 20).build());
    }

    private void addConfigsToList() {
        // Add each category followed by its configs.
        ModConfig.CATEGORY_CONFIGS.forEach((category, configs) -> {
            // Each category header goes in right before its values, in the map's iteration order.
            this.configList.addCategory(category);
            for (ModConfigSpec.ConfigValue<?> spec : configs) {
                this.configList.addConfig(spec);
            }
        });
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // The title is drawn after the widgets, at y 15 in the band above the list; -1 is opaque
        // white.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, -1);
    }

    @Override
    public void onClose() {
        // Saving before switching screens writes out the values the rows already put into the
        // specs.
        ModConfig.SPEC.save();
        this.minecraft.setScreen(parent);
    }
}
