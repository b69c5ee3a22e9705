/*
 * Draws a centred yes/no box over a parent screen and absorbs input while it is open. show()
 * stores the two callbacks, wraps the message into lines, builds new confirm and cancel buttons
 * and then marks the box visible. The parent screen forwards render, mouse and key events here,
 * and each handler returns early while the box is hidden. Every accept or cancel path, whether
 * from a button or from Enter or Escape, reads its callback, hides the box and only then runs the
 * callback. Because of that order, a callback that calls show() opens a new prompt instead of
 * having it wiped.
 */
package com.zenlatec.simplelogistics.core.client.ui;

import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

// MODAL: Confirmación genérica.
public class ConfirmationOverlay {

    /**
     * Blitted at the panel position as a 132x60 region taken from the texture's top-left corner.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/confirmation.png");

    private static final int WIDTH = 132;
    private static final int HEIGHT = 60;
    /**
     * Applied in render so the veil, panel and buttons draw in front of the parent screen's own
     * content.
     */
    private static final float Z_OFFSET = 600f;

    private static final int TEXT_X = 7;
    private static final int TEXT_Y = 7;
    /**
     * 132 - 7 * 2 = 118 px, the wrap width that leaves the same 7 px margin on both sides.
     */
    private static final int MAX_TEXT_WIDTH = WIDTH - TEXT_X * 2;

    /**
     * Positions are relative to the panel's top-left corner. Both buttons sit at y 37 and are
     * 45x16 px. Accept starts at 79, so it ends at 124 and leaves 8 px on the right.
     */
    private static final int BTN_CANCEL_X = 7;
    private static final int BTN_Y = 37;
    private static final int BTN_ACCEPT_X = 79;
    private static final int BTN_W = 45;
    private static final int BTN_H = 16;

    private static final int COLOR_OVERLAY = 0x80000000;
    private static final int COLOR_TEXT = 0x404040;

    /**
     * Its width and height centre the panel and size the veil, and its font draws the message.
     */
    private final Screen parent;

    /**
     * Either callback may be null, and then that choice only closes the box.
     */
    private Runnable onConfirm;
    private Runnable onCancel;

    /**
     * Wrapped once in show() rather than every frame, and null whenever the box is hidden.
     */
    private List<FormattedCharSequence> cachedMessageLines;

    /**
     * Created at 0,0 on each show(). render moves them to their real place every frame.
     */
    private ButtonWidget btnConfirm;
    private ButtonWidget btnCancel;

    private boolean visible = false;

    public ConfirmationOverlay(Screen parent) {
        this.parent = parent;
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * The panel is re-centred from the parent's current size each frame, so it follows resizes.
     * For example, a 320x240 screen gives x = (320 - 132) / 2 = 94 and y = (240 - 60) / 2 = 90.
     */
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        int x = (parent.width - WIDTH) / 2;
        int y = (parent.height - HEIGHT) / 2;

        // The push/pop pair keeps the depth translation from affecting anything the parent draws
        // afterwards.
        gui.pose().pushPose();
        gui.pose().translate(0, 0, Z_OFFSET);

        // 1) Velo oscuro
        gui.fill(0, 0, parent.width, parent.height, COLOR_OVERLAY);

        // 2) Fondo
        gui.blit(TEXTURE, x, y, 0, 0, WIDTH, HEIGHT);

        // 3) Texto
        Font font = parent.getMinecraft().font;
        if (cachedMessageLines != null) {
            int startY = y + TEXT_Y;
            for (int i = 0; i < cachedMessageLines.size(); i++) {
                // Line i is drawn at startY + i * font.lineHeight. A three-line message therefore
                // covers three line heights below TEXT_Y.
                gui.drawString(font, cachedMessageLines.get(i), x + TEXT_X, startY + (i * font.lineHeight), COLOR_TEXT, false);
            }
        }

        if (btnConfirm != null) {
            btnConfirm.setX(x + BTN_ACCEPT_X);
            btnConfirm.setY(y + BTN_Y);
            btnConfirm.render(gui, mouseX, mouseY, partialTick);
        }

        if (btnCancel != null) {
            btnCancel.setX(x + BTN_CANCEL_X);
            btnCancel.setY(y + BTN_Y);
            btnCancel.render(gui, mouseX, mouseY, partialTick);
        }

        gui.pose().popPose();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;

        // The confirm button is tried first and returns on a hit. Any click while visible reports
        // handled, so clicks outside the panel never reach the parent.
        if (btnConfirm != null && btnConfirm.mouseClicked(mouseX, mouseY, button)) return true;
        if (btnCancel != null) btnCancel.mouseClicked(mouseX, mouseY, button);

        return true;
    }

    /**
     * Each of these returns visible, so release, drag and scroll are consumed while the box is
     * open and passed through when it is closed.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return visible;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return visible;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return visible;
    }

    // Teclado
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;

        // ESC: cancelar
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // The callback is copied before setVisible(false) nulls the field. Reading the field
            // afterwards would always give null.
            Runnable action = onCancel;
            setVisible(false);
            if (action != null) action.run();
            return true;
        }

        // Enter: confirmar (equivalente a presionar el botón con sonido)
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            playClickSound();
            Runnable action = onConfirm;
            setVisible(false);
            if (action != null) action.run();
            return true;
        }

        // Bloqueamos todas las demás teclas para que no pasen a la pantalla de atrás
        return true;
    }

    public void show(Component message, Component confirmText, Component cancelText,
                     Runnable onConfirm, Runnable onCancel) {
        // Uses green for confirm and red for cancel.
        this.show(message, confirmText, cancelText, ButtonColor.GREEN, ButtonColor.RED, onConfirm, onCancel);
    }

    public void show(Component message, Component confirmText, Component cancelText,
                     ButtonColor confirmColor, ButtonColor cancelColor,
                     Runnable onConfirm, Runnable onCancel) {
        // Calling show() while a prompt is open replaces its callbacks, text and buttons.
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;

        Font font = Minecraft.getInstance().font;
        // Wrapped to MAX_TEXT_WIDTH px. Each line is drawn one font.lineHeight below the previous one,
        // starting at TEXT_Y.
        cachedMessageLines = font.split(message, MAX_TEXT_WIDTH);

        this.btnConfirm = new ButtonWidget(0, 0, BTN_W, BTN_H, confirmColor, confirmText, b -> {
            // Reads the field at click time, which holds the callback from the latest show().
            Runnable action = this.onConfirm;
            setVisible(false);
            if (action != null) action.run();
        });

        this.btnCancel = new ButtonWidget(0, 0, BTN_W, BTN_H, cancelColor, cancelText, b -> {
            Runnable action = this.onCancel;
            setVisible(false);
            if (action != null) action.run();
        });

        this.visible = true;
    }

    /**
     * Hiding drops all per-prompt state. Calling setVisible(true) on its own after a hide draws
     * only the veil and an empty panel, with no text or buttons.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            this.cachedMessageLines = null;
            this.btnConfirm = null;
            this.btnCancel = null;
            this.onConfirm = null;
            this.onCancel = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
