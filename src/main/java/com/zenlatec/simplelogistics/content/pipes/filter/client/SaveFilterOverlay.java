/*
 * Shows a centered modal for naming a filter, drawn above its parent container screen, and passes
 * a trimmed, non-empty name to the onSave callback. The owning screen must forward render, mouse,
 * key and character events to it, and each handler does nothing and returns false while the
 * overlay is hidden. Positions are recomputed in render every frame, so the child widgets sit at
 * 0,0 until the first visible render. Saving by button or by key and cancelling all close through
 * setVisible, which also empties the text box.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.client;

import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public class SaveFilterOverlay {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/save_filter.png");
    private static final int WIDTH = 130;
    private static final int HEIGHT = 60;

    private static final float Z_OFFSET = 600.0f;

    // Coordenadas
    private static final int TITLE_X = 7;
    private static final int TITLE_Y = 5;
    /**
     * These and the other X/Y constants are offsets from the panel's top-left corner and are added
     * to x and y in render.
     */
    private static final int SEARCH_X = 9;
    private static final int SEARCH_Y = 19;
    private static final int SEARCH_W = 116;
    private static final int SEARCH_H = 15;
    /**
     * The text box accepts at most 30 characters.
     */
    private static final int SEARCH_MAX = 30;
    private static final int BTN_SAVE_X = 7;
    private static final int BTN_SAVE_Y = 38;
    private static final int BTN_SAVE_W = 45;
    private static final int BTN_SAVE_H = 15;
    private static final int BTN_CANCEL_X = 79;
    private static final int BTN_CANCEL_Y = 38;
    private static final int BTN_CANCEL_W = 45;
    private static final int BTN_CANCEL_H = 15;
    private static final int COLOR_OVERLAY = 0x80000000;
    private static final int COLOR_TEXT = 0xFFFFFF;

    private final AbstractContainerScreen<?> parent;
    private final EditBox searchBox;
    private final Consumer<String> onSave;
    private final ButtonWidget btnSave;
    private final ButtonWidget btnCancel;

    private boolean visible = false;
    /**
     * Top-left of the panel in screen coordinates, written by render, so they reflect the last
     * frame drawn.
     */
    private int x, y;

    public SaveFilterOverlay(AbstractContainerScreen<?> parent, Font font, Consumer<String> onSave) {
        this.parent = parent;
        this.onSave = onSave;

        // Created at 0,0 and moved into place on each render; it draws no border of its own.
        this.searchBox = new EditBox(font, 0, 0, SEARCH_W, SEARCH_H, Component.empty());
        this.searchBox.setMaxLength(SEARCH_MAX);
        this.searchBox.setBordered(false);

        // Save trims the text, and a blank or all-space name skips the callback, but the overlay
        // closes either way.
        this.btnSave = new ButtonWidget(0, 0, BTN_SAVE_W, BTN_SAVE_H, ButtonColor.GREEN, Component.translatable("gui.simplelogistics.save"), (btn) -> {
            String name = searchBox.getValue().trim();
            if (!name.isEmpty()) {
                this.onSave.accept(name);
            }
            setVisible(false);
        });

        this.btnCancel = new ButtonWidget(0, 0, BTN_CANCEL_W, BTN_CANCEL_H, ButtonColor.RED, Component.translatable("gui.simplelogistics.cancel"), (btn) -> {
            setVisible(false);
        });
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Centers the panel: with a parent 400 wide, x = (400 - 130) / 2 = 135.
        this.x = (parent.width - WIDTH) / 2;
        this.y = (parent.height - HEIGHT) / 2;

        // Z-Offset para dibujar por encima de la GUI principal
        gui.pose().pushPose();
        gui.pose().translate(0, 0, Z_OFFSET);

        // 1. Fondo semitransparente que tapa todo el GUI original
        gui.fill(0, 0, parent.width, parent.height, COLOR_OVERLAY);

        // 2. Textura base
        gui.blit(TEXTURE, x, y, 0, 0, WIDTH, HEIGHT);

        // 3. Título
        gui.drawString(parent.getMinecraft().font, Component.translatable("gui.simplelogistics.save_filter"), x + TITLE_X, y + TITLE_Y, COLOR_TEXT, false);

        // 4. Caja de texto
        this.searchBox.setX(x + SEARCH_X);
        this.searchBox.setY(y + SEARCH_Y);
        // Widgets are repositioned before each draw, so a resized parent moves them, and
        // mouseClicked hit-tests against the last drawn layout.
        this.searchBox.render(gui, mouseX, mouseY, partialTick);

        // 5. Botones
        this.btnSave.setX(x + BTN_SAVE_X);
        this.btnSave.setY(y + BTN_SAVE_Y);
        this.btnSave.render(gui, mouseX, mouseY, partialTick);

        this.btnCancel.setX(x + BTN_CANCEL_X);
        this.btnCancel.setY(y + BTN_CANCEL_Y);
        this.btnCancel.render(gui, mouseX, mouseY, partialTick);

        // Pops the translation pushed above, so later drawing returns to the parent's depth.
        gui.pose().popPose();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        if (this.searchBox.mouseClicked(mouseX, mouseY, button)) return true;
        if (this.btnSave.mouseClicked(mouseX, mouseY, button)) return true;
        if (this.btnCancel.mouseClicked(mouseX, mouseY, button)) return true;
        // Any click while visible is reported as handled, even outside the panel, so a caller that
        // stops on true keeps it from the screen underneath.
        return true;
    }

    /**
     * Releases are claimed while visible, but drags and scrolls are never claimed.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) { return visible; }
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;
        // Codes 257 and 335 submit the same way as the save button and also play the UI click
        // sound.
        if (keyCode == 257 || keyCode == 335) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            String name = searchBox.getValue().trim();
            if (!name.isEmpty()) this.onSave.accept(name);
            setVisible(false);
            return true;
        }
        // Code 256 closes without saving.
        if (keyCode == 256) {
            setVisible(false);
            return true;
        }
        if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Keys the text box ignores are still reported as handled while the overlay is open.
        return true;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible) return false;
        // Unlike keyPressed, a character the box rejects returns false.
        return searchBox.charTyped(codePoint, modifiers);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Focus follows visibility, so typing goes straight into the box once it is shown, and
        // clearing on hide makes the next opening start empty.
        this.searchBox.setFocused(visible);
        if (!visible) this.searchBox.setValue("");
    }

    public boolean isVisible() { return visible; }
}
