/*
 * Edits a config list of strings through a scrolling list widget. The constructor copies the
 * spec's value into a working list, and init builds the subclass's list widget plus an optional
 * Add button and a Done button. updateEntry and removeEntry change that working list, write it
 * back to the spec, run the change callback and rebuild the widgets. Because rebuilding calls init
 * again, the scroll position is saved before the old widget is replaced. Closing saves once more
 * and returns to the parent screen.
 */
package com.zenlatec.simplelogistics.core.client.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Abstract base screen for editing config list values.
 * Subclasses supply the list widget and an optional Add button.
 *
 * @param <T> The entry type (extends ContainerObjectSelectionList.Entry)
 */
public abstract class AbstractListEditorScreen<T extends ContainerObjectSelectionList.Entry<T>> extends Screen {

    protected final Screen parent;
    protected final ModConfigSpec.ConfigValue<List<? extends String>> spec;
    protected final Runnable onChange;
    protected final List<String> currentList;
    protected ContainerObjectSelectionList<T> listWidget;
    protected double savedScrollAmount = 0;

    public AbstractListEditorScreen(Screen parent, String title,
                                    ModConfigSpec.ConfigValue<List<? extends String>> spec,
                                    Runnable onChange) {
        super(Component.literal("Editing: " + title));
        this.parent = parent;
        this.spec = spec;
        this.onChange = onChange;
        // Edits go to this copy, not to the spec's own list, until saveAndNotify writes them back.
        this.currentList = new ArrayList<>(spec.get());
    }

    @Override
    protected void init() {
        // Keep the scroll position across widget rebuilds
        if (this.listWidget != null) {
            this.savedScrollAmount = this.listWidget.getScrollAmount();
        }

        int headerHeight = 40;
        int footerHeight = 40;

        // The list spans from y 40 down to 40 pixels above the bottom; for example, a height of
        // 240 gives the range 40 to 200.
        this.listWidget = createListWidget(headerHeight, height - footerHeight);
        this.listWidget.setX(0);
        addRenderableWidget(listWidget);

        this.listWidget.setScrollAmount(savedScrollAmount);

        int buttonWidth = 100;
        int spacing = 10;
        int centerX = width / 2;

        // A subclass returns null to get no Add button, and then Done is centred instead. With an
        // Add button and a width of 400, Done spans x 205 to 305.
        Button addBtn = getAddButton(centerX);
        if (addBtn != null) {
            addRenderableWidget(addBtn);
            // Place the "Done" button right of center, beside the Add button
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, (btn) -> onClose())
                    .bounds(centerX + (spacing / 2), height - 30, buttonWidth, 20)
                    .build());
        } else {
            // Centred: with a width of 400 the button spans x 150 to 250.
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, (btn) -> onClose())
                    .bounds(centerX - (buttonWidth / 2), height - 30, buttonWidth, 20)
                    .build());
        }
    }

    protected abstract ContainerObjectSelectionList<T> createListWidget(int top, int bottom);
    protected abstract Button getAddButton(int centerX);

    public void updateEntry(int index, String newValue) {
        // An index out of range is ignored, so nothing is saved and no callback runs.
        if (index >= 0 && index < currentList.size()) {
            currentList.set(index, newValue);
            saveAndNotify();
            rebuildWidgets();
        }
    }

    public void removeEntry(int index) {
        if (index >= 0 && index < currentList.size()) {
            currentList.remove(index);
            saveAndNotify();
            rebuildWidgets();
        }
    }

    protected void saveAndNotify() {
        // A fresh copy is stored so that the spec and currentList never share one list object.
        spec.set(new ArrayList<>(currentList));
        onChange.run();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the title sits above the widgets, inside the 40-pixel
        // header.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, -1);
    }

    @Override
    public void onClose() {
        // Saves on every close, even with no edits, so onChange runs each time the screen is left.
        saveAndNotify();
        this.minecraft.setScreen(parent);
    }
}
