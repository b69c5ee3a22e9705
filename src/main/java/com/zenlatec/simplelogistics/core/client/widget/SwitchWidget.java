/*
 * Provides a two-state toggle whose shown state is reloaded from a supplier on each frame. For 250
 * ms after a click, the locally flipped value is kept instead, so the switch does not snap back
 * before the supplier reflects the change. An optional icon is drawn just to the right of the
 * switch, tinted with an ARGB colour. Clicks flip the state first and then tell the OnToggle
 * callback.
 */
package com.zenlatec.simplelogistics.core.client.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class SwitchWidget extends AbstractWidget {

    private static final ResourceLocation TEXTURE_ON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/sprites/widget/switch_on.png");
    private static final ResourceLocation TEXTURE_OFF = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/sprites/widget/switch_off.png");

    /**
     * This is a local copy that the supplier overwrites once the post-click window has passed.
     */
    private boolean state;
    /**
     * The constructor calls get() on this immediately, so a null supplier fails there.
     */
    private final Supplier<Boolean> stateSupplier;
    private final OnToggle onToggle;
    @Nullable private final ButtonIcon icon;
    /**
     * ARGB colour with alpha in the top byte; the default is fully opaque.
     */
    private int iconTintColor = 0xFF222222;
    /**
     * It starts at 0, so the supplier controls the state from the first frame.
     */
    private long lastClickTime = 0L;

    public SwitchWidget(int x, int y, int width, int height, Supplier<Boolean> stateSupplier,@Nullable ButtonIcon icon, @Nullable Component tooltipText, OnToggle onToggle) {
        super(x, y, width, height, Component.empty());
        this.stateSupplier = stateSupplier;
        this.state = stateSupplier.get();
        this.icon = icon;
        this.onToggle = onToggle;
        if (tooltipText != null) { // Só cria o tooltip se o texto for fornecido
            this.setTooltip(Tooltip.create(tooltipText));
        }
    }

    public boolean getState() { return this.state; }

    /**
     * Outside the 250 ms window after a click, the next render replaces this value with the
     * supplier's.
     */
    public void setState(boolean state) { this.state = state; }

    public void setIconTintColor(int color) {this.iconTintColor = color;}

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // The click time is stamped before the callback runs, so the render window already covers
        // any state the callback reads back.
        if (button == 0) {
            this.state = !this.state;
            this.lastClickTime = Util.getMillis();
            if (this.onToggle != null) {
                this.onToggle.onToggle(this.state);
            }
        }
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // For example, a click at t=1000 ms keeps the local state for frames up to t=1250. From
        // t=1251 onward, the supplier's value wins again.
        if (this.stateSupplier != null && Util.getMillis() - this.lastClickTime > 250) {
            this.state = this.stateSupplier.get();
        }

        // An inactive switch is drawn at half brightness.
        if (!this.active) {
            guiGraphics.setColor(0.5F, 0.5F, 0.5F, this.alpha);
        } else {
            guiGraphics.setColor(1.0F, 1.0F, 1.0F, this.alpha);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        ResourceLocation texture = this.state ? TEXTURE_ON : TEXTURE_OFF;
        // The texture size equals the widget size, so the whole image is stretched over the
        // switch.
        guiGraphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());

        if (this.isHovered() && this.active) {
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x30FFFFFF);
        }

        // The icon sits 3 px past the right edge, outside the widget bounds, so it is not part of
        // the click area. It is centred vertically: a 16-high icon beside a 12-high switch starts
        // 2 px above it.
        if (this.icon != null) {
            int iconX = this.getX() + this.getWidth() + 3;
            int iconY = this.getY() + (this.getHeight() - this.icon.getHeight()) / 2;
            // Unpacks the ARGB channels. For the default tint this gives r=g=b=34/255 ≈ 0.13 and
            // a=1. Unlike the background, the icon is not dimmed when inactive.
            float r = ((iconTintColor >> 16) & 0xFF) / 255.0f;
            float g = ((iconTintColor >> 8) & 0xFF) / 255.0f;
            float b = (iconTintColor & 0xFF) / 255.0f;
            float a = ((iconTintColor >> 24) & 0xFF) / 255.0f;

            guiGraphics.setColor(r, g, b, a * this.alpha);
            guiGraphics.blit(this.icon.getTexture(), iconX, iconY, 0.0F, 0.0F, this.icon.getWidth(), this.icon.getHeight(), this.icon.getWidth(), this.icon.getHeight());
        }

        // Resets the shader colour so later draws on the screen are not tinted.
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * The callback receives the state after the flip.
     */
    @FunctionalInterface
    public interface OnToggle {
        void onToggle(boolean newState);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        // Garante que o mecanismo de narração padrão seja usado
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
