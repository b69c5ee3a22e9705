/*
 * Standalone editor for a config value holding a list of strings, with a Del button on each row
 * and an Add button. Add reuses AddExcavatorEntryScreen to append "block;drop;time" entries. The
 * screen edits its own copy of the spec's list. Every add or remove writes a fresh copy back
 * through saveAndNotify, which also runs the onChange hook, and then calls rebuildWidgets so init
 * rebuilds the rows from currentList. Closing saves once more and returns to the parent screen.
 */
package com.zenlatec.simplelogistics.core.client.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;

public class StringListEditorScreen extends Screen {

    private final Screen parent;
    private final ModConfigSpec.ConfigValue<List<? extends String>> spec;
    private final Runnable onChange;
    /**
     * Working copy of the config list. Every edit lands here first and reaches the spec only
     * through saveAndNotify.
     */
    private final List<String> currentList;

    public StringListEditorScreen(Screen parent, String title, ModConfigSpec.ConfigValue<List<? extends String>> spec, Runnable onChange) {
        super(Component.literal("Editing: " + title));
        this.parent = parent;
        this.spec = spec;
        this.onChange = onChange;
        this.currentList = new ArrayList<>(spec.get());
    }

    @Override
    protected void init() {
        // The list runs from y 32, below the title at 15, to 40 above the bottom, leaving room for
        // the buttons at height - 30.
        int listTop = 32;
        int listBottom = this.height - 40;
        
        StringSelectionList listWidget = new StringSelectionList(this.minecraft, this.width, listBottom - listTop, listTop, 24, this);
        listWidget.setX(0);
        // Rows are rebuilt from currentList on every init, so their indices match the list after
        // each add or remove.
        listWidget.refreshList(currentList);
        this.addRenderableWidget(listWidget);

        int center = this.width / 2;
        // The add screen's callback is addNewEntry, which takes the three fields separately.
        addRenderableWidget(Button.builder(Component.literal("Add Entry..."), b -> 
            minecraft.setScreen(new AddExcavatorEntryScreen(this, this::addNewEntry))
        ).bounds(center - 105, this.height - 30, 100, 20).build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(center + 5, this.height - 30, 100, 20).build());
    }

    public void addNewEntry(String block, String drop, String time) {
        String formatted = block.trim() + ";" + drop.trim() + ";" + time.trim();
        currentList.add(formatted);
        saveAndNotify();
        // rebuildWidgets reruns init, which recreates the list widget with fresh rows.
        rebuildWidgets();
    }

    public void removeEntry(int index) {
        // Out-of-range indices are ignored instead of throwing. After a removal, the later entries
        // shift down by one, and the rebuild gives each row its new index.
        if (index >= 0 && index < currentList.size()) {
            currentList.remove(index);
            saveAndNotify();
            rebuildWidgets();
        }
    }

    private void saveAndNotify() {
        // The spec gets its own copy, so later changes to currentList do not alter the stored
        // value until the next save.
        spec.set(new ArrayList<>(currentList));
        onChange.run();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, -1);
    }

    @Override
    public void onClose() {
        // Saves even when nothing changed, so onChange runs on every close.
        saveAndNotify();
        this.minecraft.setScreen(this.parent);
    }

    public static class StringSelectionList extends ContainerObjectSelectionList<StringSelectionList.Entry> {
        private final StringListEditorScreen parentScreen;

        public StringSelectionList(Minecraft minecraft, int width, int height, int y0, int itemHeight, StringListEditorScreen parentScreen) {
            super(minecraft, width, height, y0, itemHeight);
            this.parentScreen = parentScreen;
        }

        public void refreshList(List<String> items) {
            this.clearEntries();
            for (int i = 0; i < items.size(); i++) {
                this.addEntry(new Entry(i, items.get(i)));
            }
        }

        @Override
        public int getRowWidth() {
            // Rows are 300 wide. The scrollbar at half width + 155 sits 5 pixels past the row's
            // right edge.
            return 300;
        }

        @Override
        protected int getScrollbarPosition() {
            return this.width / 2 + 155;
        }

        public class Entry extends ContainerObjectSelectionList.Entry<Entry> {
            private final int index;
            private final String text;
            private final Button deleteButton;

            public Entry(int index, String text) {
                this.index = index;
                this.text = text;
                // The button captures this row's index, which refers to the list as it stood when
                // the rows were last rebuilt.
                this.deleteButton = Button.builder(Component.literal("Del"), b -> 
                    StringSelectionList.this.parentScreen.removeEntry(this.index)
                ).bounds(0, 0, 36, 20).build();
            }

            @Override
            public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
                String displayText = this.text;
                Minecraft mc = Minecraft.getInstance();

                String[] parts = text.split(";");
                // The trimmed first field is looked up in the item registry for the icon. Text
                // that is not a valid id, or that names no item, draws no icon.
                if (parts.length > 0) {
                    ResourceLocation loc = ResourceLocation.tryParse(parts[0].trim());
                    if (loc != null) {
                        Item item = BuiltInRegistries.ITEM.get(loc);
                        if (item != Items.AIR) {
                            guiGraphics.renderFakeItem(new ItemStack(item), left, top + 2);
                        }
                    }
                }

                // Text is cut to width - 70 px plus "..." so it stays clear of the delete button.
                // In a 300-wide row the text runs from left + 20 to about left + 250, and the
                // button starts at left + 260.
                if (mc.font.width(displayText) > width - 70) {
                    displayText = mc.font.plainSubstrByWidth(displayText, width - 70) + "...";
                }
                guiGraphics.drawString(mc.font, displayText, left + 20, top + 6, 0xE0E0E0);

                // Positioned on every frame because rows move when scrolled. At 36 wide, the
                // button ends 4 px inside the row.
                deleteButton.setX(left + width - 40);
                deleteButton.setY(top);
                deleteButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                return List.of(deleteButton);
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return List.of(deleteButton);
            }
        }
    }
}
