package com.zenlatec.simplelogistics.core.client.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a colored sprite background and then exactly one foreground: a ButtonIcon, else a
 * non-empty ItemStack, else the message text.
 */
public class ButtonWidget extends Button {

    private ButtonColor buttonColor;
    @Nullable
    private final ButtonIcon buttonIcon;
    /**
     * -1 is 0xFFFFFFFF, opaque white, so the icon keeps its own colors.
     */
    private int iconTintColor = -1;
    @Nullable private final ItemStack itemIcon; // Campo para o ícone de item
    private float itemScale = 1.0f; // Campo para a escala do ícone
    private Supplier<Boolean> activeSupplier;
    /**
     * Holds Util.getMillis() of the last click; it pauses activeSupplier polling for 250 ms.
     */
    private long lastClickTime = 0L;

    public ButtonWidget(int x, int y, int width, int height, ButtonColor color, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.buttonColor = color;
        this.buttonIcon = null;
        this.itemIcon = null;
    }
    public ButtonWidget(int x, int y, int width, int height, ButtonColor color, ButtonIcon icon, Component narration, OnPress onPress) {
        super(x, y, width, height, narration, onPress, DEFAULT_NARRATION);
        this.buttonColor = color;
        this.buttonIcon = icon;
        this.itemIcon = null;
    }

    public ButtonWidget(int x, int y, int width, int height, ButtonColor color, ButtonIcon icon, int iconTintColor, Component narration, OnPress onPress) {
        super(x, y, width, height, narration, onPress, DEFAULT_NARRATION);
        this.buttonColor = color;
        this.buttonIcon = icon;
        this.iconTintColor = iconTintColor;
        this.itemIcon = null;
    }

    public ButtonWidget(int x, int y, int width, int height, ButtonColor color, ItemStack itemIcon, Component narration, OnPress onPress) {
        super(x, y, width, height, narration, onPress, DEFAULT_NARRATION);
        this.buttonColor = color;
        this.buttonIcon = null;
        this.itemIcon = itemIcon;
    }
    public void setButtonColor(ButtonColor color) {
        this.buttonColor = color;
    }
    public void setIconTintColor(int color) {
        this.iconTintColor = color;
    }

    /**
     * Adiciona um tooltip ao botão.
     * Deve ser chamado após a criação do botão.
     * @param tooltipText O texto a ser exibido.
     * @return Esta instância de ButtonWidget para encadeamento.
     */
    public ButtonWidget withTooltip(Component tooltipText) {
        Tooltip originalTooltip = Tooltip.create(tooltipText);
        this.setTooltip(originalTooltip);
        return this;
    }
    /**
     * Define um fornecedor que decide, a cada renderização, se o botão está ativo.
     * @param activeSupplier O fornecedor do estado ativo.
     * @return Esta instância de ButtonWidget para encadeamento.
     */
    public ButtonWidget withActiveSupplier(Supplier<Boolean> activeSupplier) {
        this.activeSupplier = activeSupplier;
        return this;
    }
    /**
     * Define a escala do ícone de item, se houver. (Padrão: 1.0f)
     * @param scale A escala desejada (ex: 0.75f para 75%).
     * @return Esta instância para encadeamento.
     */
    public ButtonWidget withItemScale(float scale) {
        this.itemScale = scale;
        return this;
    }
    @Override
    public void onClick(double mouseX, double mouseY) {
        super.onClick(mouseX, mouseY);
        // This is set after super.onClick has run the press action, so the 250 ms pause starts
        // from the click.
        this.lastClickTime = Util.getMillis();
    }
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // For 250 ms after a click the supplier is not polled, so a supplier that has not yet
        // caught up with the press cannot reset active straight away.
        if (this.activeSupplier != null && Util.getMillis() - this.lastClickTime > 250) {
            this.active = this.activeSupplier.get();
        }
        Minecraft minecraft = Minecraft.getInstance();

        // The inactive state dims the whole widget to half brightness. This color multiplies every
        // later draw until it is reset.
        if (!this.active) {
            guiGraphics.setColor(0.5F, 0.5F, 0.5F, this.alpha);
        } else {
            guiGraphics.setColor(1.0F, 1.0F, 1.0F, this.alpha);
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Desenha a textura do slot do botão
        ResourceLocation spriteId = this.buttonColor.getTexture();
        guiGraphics.blitSprite(spriteId, this.getX(), this.getY(), this.getWidth(), this.getHeight());

        // Overlay de Hover
        if (this.isHovered() && this.active) {
            // 0x30FFFFFF is white at alpha 48/255, about 19%.
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x30FFFFFF);
        }

        if (this.buttonIcon != null) {
            // Centring uses integer division: a 16-px icon in a 20-px button lands at x+2. Odd
            // differences round toward the left or top.
            int iconX = (this.getX() + (this.getWidth() - this.buttonIcon.getWidth()) / 2);
            int iconY = (this.getY() + (this.getHeight() - this.buttonIcon.getHeight()) / 2);
            // Unpacks ARGB. For example, 0xFF222222 gives r=g=b≈0.13 and a=1. An alpha byte of 0
            // hides the icon.
            float r = ((iconTintColor >> 16) & 0xFF) / 255.0f;
            float g = ((iconTintColor >> 8) & 0xFF) / 255.0f;
            float b = (iconTintColor & 0xFF) / 255.0f;
            float a = ((iconTintColor >> 24) & 0xFF) / 255.0f;

            float dim = this.active ? 1.0F : 0.5F;
            guiGraphics.setColor(r * dim, g * dim, b * dim, a * this.alpha);
            guiGraphics.blit(this.buttonIcon.getTexture(), iconX, iconY, 0, 0, this.buttonIcon.getWidth(), this.buttonIcon.getHeight(), this.buttonIcon.getWidth(), this.buttonIcon.getHeight());
            // Resetting here keeps the tint, and the inactive dim, from carrying into later draws.
            guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        } else if (this.itemIcon != null && !this.itemIcon.isEmpty()) {
            // Calcula a posição central para desenhar o item
            guiGraphics.pose().pushPose();
            float centerX = this.getX() + this.getWidth() / 2.0f;
            float centerY = this.getY() + this.getHeight() / 2.0f;

            // Transforma a "caneta" para o centro do botão, aplica a escala e desenha o item
            guiGraphics.pose().translate(centerX, centerY, 0);
            guiGraphics.pose().scale(this.itemScale, this.itemScale, 1.0f);
            // renderItem draws 16×16 from the given corner, so -8,-8 centres the item on the
            // translated origin and the scale is applied around that centre.
            guiGraphics.renderItem(this.itemIcon, -8, -8); // Desenha o item centralizado (16x16)

            guiGraphics.pose().popPose();
        } else {
            int textColor = active ? 0xFFFFFF : 0xA0A0A0;
            // Text alpha follows the widget alpha. For example, alpha 1.0 ORs 0xFF000000 into the
            // RGB.
            int alphaBits = Math.round(this.alpha * 255.0F) << 24;
            int finalColor = textColor | alphaBits;
            this.renderString(guiGraphics, minecraft.font, finalColor);
        }

        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
