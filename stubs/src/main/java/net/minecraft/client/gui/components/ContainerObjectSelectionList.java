// Stand-in for Minecraft's ContainerObjectSelectionList, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

// A scrolling column of rows, each itemHeight high, centred in the list's width.
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget implements ContainerEventHandler {
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private GuiEventListener focused;
    private boolean dragging;
    private boolean scrolling;
    // The rows the last frame drew, which the host's screen line lists.
    private final List<E> shown = new ArrayList<>();

    /**
     * The Minecraft argument is ignored here, unlike Minecraft's list, which keeps it in a field
     * that its subclasses use.
     */
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
        focused = null;
    }

    public int getRowWidth() {
        return 220;
    }

    protected int getScrollbarPosition() {
        return getX() + width / 2 + 124;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.clamp(amount, 0, maxScroll());
    }

    private int maxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - (height - 4));
    }

    private int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    private int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    private E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX >= left + getRowWidth() || mouseY < getY() || mouseY >= getY() + height) {
            return null;
        }
        int index = (int) Math.floor((mouseY - getY() - 4 + scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    // A left press on the scroll bar (6 wide, at getScrollbarPosition) holds it until the release: a drag along it
    // scrolls the list, its whole height the whole way.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int bar = getScrollbarPosition();
        scrolling = button == 0 && mouseX >= bar && mouseX < bar + 6 && mouseY >= getY() && mouseY < getY() + height;
        if (scrolling) return true;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrolling) {
            setScrollAmount(scrollAmount + dragY * maxScroll() / height);
            return true;
        }
        return ContainerEventHandler.super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        scrolling = false;
        return ContainerEventHandler.super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    /**
     * Only the rows are drawn here, with no scissor clip, background or scroll bar, unlike
     * Minecraft's list, which clips rows to its bounds and draws a scroll bar when the rows
     * overflow.
     */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        E hovered = getEntryAtPosition(mouseX, mouseY);
        shown.clear();
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight >= getY() && top <= getY() + height) {
                E entry = children.get(i);
                shown.add(entry);
                entry.render(guiGraphics, i, top, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
    }

    public List<E> shownEntries() {
        return shown;
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        this.focused = listener;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractContainerEventHandler {
        ContainerObjectSelectionList<E> list;

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract List<? extends NarratableEntry> narratables();

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }
    }
}
