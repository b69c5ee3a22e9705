// Stand-in for Minecraft's CycleButton, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

// A click moves to the next value and tells the listener.
public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component message, List<T> values, T value, OnValueChange<T> onValueChange) {
        super(x, y, width, height, message);
        this.values = values;
        this.value = value;
        this.onValueChange = onValueChange;
    }

    /**
     * The two labels are ignored here, unlike Minecraft, where they are shown on the button for
     * true and false.
     */
    public static Builder<Boolean> booleanBuilder(Component on, Component off) {
        return new Builder<>(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Always steps forward here, unlike Minecraft's button, which steps back while shift is held.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        value = values.get((values.indexOf(value) + 1) % values.size());
        onValueChange.onValueChange(this, value);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final List<T> values;
        private T initialValue;

        Builder(List<T> values) {
            this.values = values;
            this.initialValue = values.getFirst();
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        public Builder<T> displayOnlyValue() {
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component message, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, message, values, initialValue, onValueChange);
        }
    }
}
