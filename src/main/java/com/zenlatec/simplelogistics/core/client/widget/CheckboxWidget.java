/*
 * Draws a square checkbox that swaps between a marked and an unmarked texture. Left clicks flip
 * the state and pass the new value to the callback. Hover detection, click detection and the hover
 * highlight all use only a 10x10 area at the widget's bottom-left corner, whatever its size.
 */
package com.zenlatec.simplelogistics.core.client.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CheckboxWidget extends AbstractWidget {
    private static final ResourceLocation MARKED_TEX = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/check_marked.png");
    private static final ResourceLocation UNMARKED_TEX = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/check_unmarked.png");

    /**
     * setChecked changes this without calling onToggle, so code can sync the display without
     * triggering the callback again.
     */
    private boolean checked;
    private final Consumer<Boolean> onToggle;

    public CheckboxWidget(int x, int y, int size, boolean initial, Consumer<Boolean> onToggle) {
        super(x, y, size, size, Component.empty());
        this.checked = initial;
        this.onToggle = onToggle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The hit area is fixed at 10x10, anchored at the left edge and bottom edge. For size 16 at
     * (0,0), x must be in [0,10) and y in [6,16). An inactive or hidden checkbox never counts as
     * hovered.
     */
    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.active && this.visible &&
                mouseX >= this.getX() && mouseX < this.getX() + 10 &&
                mouseY >= this.getY() + this.height - 10 && mouseY < this.getY() + this.height;
    }

    /**
     * Sends AbstractWidget's click test through the same corner area, so clicks elsewhere on the
     * square are ignored.
     */
    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        return this.isMouseOver(mouseX, mouseY);
    }
    @Override
    public void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        ResourceLocation tex = this.checked ? MARKED_TEX : UNMARKED_TEX;

        // The texture size passed equals the widget size, so the whole image is mapped onto the
        // size-by-size square.
        gui.blit(tex, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, this.width, this.height);

        if (this.isMouseOver(mouseX, mouseY)) {
            gui.fill(this.getX(), this.getY() + this.height - 10, this.getX() + 10, this.getY() + this.height, 0x40FFFFFF);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // Only the left button (0) toggles. The callback may be null.
        if (button == 0) {
            this.checked = !this.checked;
            if (onToggle != null) onToggle.accept(checked);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {

    }
}
