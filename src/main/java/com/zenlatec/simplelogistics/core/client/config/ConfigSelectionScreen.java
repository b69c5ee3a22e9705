/*
 * Small menu with three stacked buttons. Two of them open a ConfigScreen for client or server
 * settings, each passing this menu as parent so that closing it returns here. Back returns to the
 * screen this menu was opened from.
 */
package com.zenlatec.simplelogistics.core.client.config;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.ModConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Un petit menu intermédiaire pour choisir entre la configuration Client et Serveur.
 */
public class ConfigSelectionScreen extends Screen {

    private final Screen parent;

    public ConfigSelectionScreen(Screen parent) {
        super(Component.literal("SimpleLogistics Configuration"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int center = this.width / 2;
        // Buttons sit at startY, startY + 25 and startY + 60. With a height of 240 that gives 90,
        // 115 and 150, leaving a wider gap before Back.
        int startY = this.height / 2 - 30;
        int btnWidth = 200;
        int btnHeight = 20;

        this.addRenderableWidget(Button.builder(Component.literal("Client Settings"), btn -> {
            this.minecraft.setScreen(new ConfigScreen(this, Component.literal("Client Settings"), ModClientConfig.CATEGORY_CONFIGS, ModClientConfig.SPEC));
        }).bounds(center - btnWidth / 2, startY, btnWidth, btnHeight).build());

        this.addRenderableWidget(Button.builder(Component.literal("Server Settings"), btn -> {
            // Server settings use ModConfig's category map and spec, so closing that ConfigScreen
            // saves ModConfig.SPEC.
            this.minecraft.setScreen(new ConfigScreen(this, Component.literal("Server Settings"), ModConfig.CATEGORY_CONFIGS, ModConfig.SPEC));
        }).bounds(center - btnWidth / 2, startY + 25, btnWidth, btnHeight).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, btn -> onClose())
                .bounds(center - btnWidth / 2, startY + 60, btnWidth, btnHeight).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, -1);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }
}
