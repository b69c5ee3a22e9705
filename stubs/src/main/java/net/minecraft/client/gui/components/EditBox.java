// Stand-in for Minecraft's EditBox, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

// Keeps its text, cursor and selection; typing and the editing keys change the text and tell the
// responder.
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;

    private final Font font;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursorPosition(value.length());
        setHighlightPos(cursorPos);
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.clamp(pos, 0, value.length());
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && active;
    }

    // Replaces the selection with the text, cut to the free room.
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (text.length() > room) {
            text = text.substring(0, Math.max(0, room));
        }
        value = value.substring(0, start) + text + value.substring(end);
        setCursorPosition(start + text.length());
        setHighlightPos(cursorPos);
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    /**
     * Modifiers are ignored here, so shift never extends a selection and there is no select all,
     * copy, cut, paste or word jump, unlike Minecraft's box, which handles these keys.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursorPos == highlightPos && cursorPos > 0) {
                    highlightPos = cursorPos - 1;
                }
                insertText("");
            }
            case 261 -> { // delete
                if (cursorPos == highlightPos && cursorPos < value.length()) {
                    highlightPos = cursorPos + 1;
                }
                insertText("");
            }
            case 262 -> { // right
                setCursorPosition(cursorPos + 1);
                setHighlightPos(cursorPos);
            }
            case 263 -> { // left
                setCursorPosition(cursorPos - 1);
                setHighlightPos(cursorPos);
            }
            case 268 -> { // home
                setCursorPosition(0);
                setHighlightPos(0);
            }
            case 269 -> { // end
                setCursorPosition(value.length());
                setHighlightPos(cursorPos);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Only gives focus here and leaves the cursor where it was, unlike Minecraft's box, which also
     * moves the cursor to the clicked character.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        setFocused(true);
        return true;
    }

    // The text, or the hint while it is empty; inset inside the border.
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // In this stub, bordered only shifts the text by 4, and no border, cursor or selection
        // highlight is drawn, unlike Minecraft's box, which draws all three.
        int inset = bordered ? 4 : 0;
        if (!value.isEmpty()) guiGraphics.drawString(font, value, getX() + inset, getY() + (height - 8) / 2, textColor);
        else if (hint != null) guiGraphics.drawString(font, hint, getX() + inset, getY() + (height - 8) / 2, textColor);
    }
}
