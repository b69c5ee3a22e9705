/*
 * Draws a fixed-size 20x22 tab that uses a selected or unselected texture, with a darkened icon
 * centred in its upper 20x20. It is drawn 100 units forward in z so it layers above elements at
 * default depth. Clicks run the action only on an unselected tab. Selection cannot change after
 * construction, so switching tabs means building new widgets.
 */
package com.zenlatec.simplelogistics.core.client.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TopTabButtonWidget extends AbstractWidget {
    private static final ResourceLocation SELECTED_TEX = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/element/upbutton_selected.png");
    private static final ResourceLocation UNSELECTED_TEX = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/element/upbutton_unselected.png");

    private final ButtonIcon icon;
    /**
     * This is final; changing which tab is selected requires creating new widgets.
     */
    private final boolean selected;
    private final Runnable onClickAction;

    public TopTabButtonWidget(int x, int y, ButtonIcon icon, boolean selected, Runnable onClickAction) {
        super(x, y, 20, 22, Component.empty());
        this.icon = icon;
        this.selected = selected;
        this.onClickAction = onClickAction;
    }

    @Override
    public void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        gui.pose().pushPose();
        // The push/pop pair keeps this z offset from leaking into later rendering.
        gui.pose().translate(0.0F, 0.0F, 100.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gui.setColor(1.0F, 1.0F, 1.0F, this.alpha);

        ResourceLocation tex = selected ? SELECTED_TEX : UNSELECTED_TEX;
        // The texture size is fixed at 20x22, which matches the widget size set in the
        // constructor.
        gui.blit(tex, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, 20, 22);

        if (icon != null) {
            // The icon is centred within the top 20x20, leaving the bottom 2 px free. A 16x16 icon
            // is offset by 2,2; ATTACK_PLAYERS (20x16) is offset by 0,2.
            int iconX = this.getX() + (20 - icon.getWidth()) / 2;
            int iconY = this.getY() + (20 - icon.getHeight()) / 2;

            // A 0.25 tint darkens the icon on both tab states.
            gui.setColor(0.25F, 0.25F, 0.25F, this.alpha);
            gui.blit(icon.getTexture(), iconX, iconY, 0, 0, icon.getWidth(), icon.getHeight(), icon.getWidth(), icon.getHeight());
        }

        // The hover highlight appears only on unselected tabs and skips the bottom 2 rows.
        if (!selected && this.isHovered()) {
            gui.setColor(1.0F, 1.0F, 1.0F, this.alpha);
            gui.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height - 2, 0x40FFFFFF);
        }
        gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        gui.pose().popPose();
    }


    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // Clicks on the selected tab, non-left clicks and a null action all do nothing.
        if (button == 0 && !selected && onClickAction != null) {
            onClickAction.run();
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {

    }
}
