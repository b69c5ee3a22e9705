/*
 * Lists excavator recipes, each a "block;drop;time" string, as rows showing an item icon, block,
 * drop and time, plus icon buttons to edit, delete and reset. The working currentList, the config
 * spec and the helpers saveAndNotify, updateEntry, removeEntry and rebuildWidgets are inherited
 * from AbstractListEditorScreen. When a row is built it compares itself with the spec's default
 * list. An entry whose block has a default but whose drop or time differs is drawn yellow and gets
 * a reset button that writes the default back. Edit opens EditExcavatorEntryScreen on the row's
 * index, and Add opens AddExcavatorEntryScreen with addNewEntry as its callback.
 */
package com.zenlatec.simplelogistics.core.client.config;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ExcavatorListScreen extends AbstractListEditorScreen<ExcavatorListScreen.ExcavatorEntry> {

    /**
     * 12x12 textures drawn inside IconButton.
     */
    private static final ResourceLocation EDIT_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/icons/edit_icon.png");
    private static final ResourceLocation DELETE_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/icons/delete_icon.png");
    private static final ResourceLocation RESET_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/reset.png");

    public ExcavatorListScreen(Screen parent, String title, ModConfigSpec.ConfigValue<List<? extends String>> spec, Runnable onChange) {
        super(parent, title, spec, onChange);
    }

    @Override
    protected ContainerObjectSelectionList<ExcavatorEntry> createListWidget(int listTop, int listBottom) {
        // Rows are 24 high, leaving 2 pixels above and below the 20-high icon buttons. The list
        // fills the space between listTop and listBottom.
        ExcavatorSelectionList list = new ExcavatorSelectionList(minecraft, width, listBottom - listTop, listTop, 24, this);
        list.populate(currentList);
        return list;
    }

    @Override
    protected Button getAddButton(int center) {
        // Add sits left of centre. Its callback is addNewEntry, which receives the three raw
        // fields.
        return Button.builder(Component.literal("Add Entry..."), b -> 
            minecraft.setScreen(new AddExcavatorEntryScreen(this, this::addNewEntry))
        ).bounds(center - 105, height - 30, 100, 20).build();
    }

    public void addNewEntry(String block, String drop, String time) {
        // Builds the same "block;drop;time" layout that the rows and the edit screen parse,
        // trimming each field.
        String formatted = block.trim() + ";" + drop.trim() + ";" + time.trim();
        currentList.add(formatted);
        saveAndNotify();
        // Saves before rebuilding, so the stored config and the change hook already hold the new
        // entry.
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Header columns start 195 left of centre, half the 390 row width. Their offsets of 30,
        // 130, 240 and 295 match the ones each row draws at, so changing one means changing the
        // other.
        int startX = width / 2 - 195;
        guiGraphics.drawString(font, "Icon", startX, 28, 0xFFFFAA);
        guiGraphics.drawString(font, "Block", startX + 30, 28, 0xFFFFAA);
        guiGraphics.drawString(font, "Drop", startX + 130, 28, 0xFFFFAA);
        guiGraphics.drawString(font, "Time", startX + 240, 28, 0xFFFFAA);
        guiGraphics.drawString(font, "Action", startX + 295, 28, 0xFFFFAA);
    }

    /**
     * Square 20x20 button with no text that draws a 12x12 icon over the standard button
     * background. The owning row sets its position on every frame.
     */
    private static class IconButton extends Button {
        private final ResourceLocation icon;

        public IconButton(ResourceLocation icon, OnPress onPress) {
            super(0, 0, 20, 20, Component.empty(), onPress, DEFAULT_NARRATION);
            this.icon = icon;
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
            
            // Blending lets transparent icon pixels show the button background. It is switched off
            // again so later drawing is not blended.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            
            // The 4-pixel inset centres the icon, since 4 + 12 + 4 = 20. The whole 12x12 texture
            // is drawn at its native size.
            guiGraphics.blit(icon, getX() + 4, getY() + 4, 0.0F, 0.0F, 12, 12, 12, 12);
            
            RenderSystem.disableBlend();
        }
    }

    public class ExcavatorSelectionList extends ContainerObjectSelectionList<ExcavatorEntry> {
        public ExcavatorSelectionList(Minecraft minecraft, int width, int height, int y0, int itemHeight, Screen parentScreen) {
            super(minecraft, width, height, y0, itemHeight);
        }
        /**
         * Rebuilds the rows from scratch. Each row keeps its position in items as the index used
         * by edit, delete and reset.
         */
        public void populate(List<String> items) {
            clearEntries();
            for (int i = 0; i < items.size(); i++) {
                addEntry(new ExcavatorEntry(i, items.get(i)));
            }
        }
        /**
         * A 390-wide row fits every column up to the reset button, which starts at 345 and is 20
         * wide. The scrollbar sits at the row's right edge.
         */
        @Override public int getRowWidth() { return 390; }
        @Override protected int getScrollbarPosition() { return width / 2 + 195; }
    }

    public class ExcavatorEntry extends ContainerObjectSelectionList.Entry<ExcavatorEntry> {
        private final int index;
        private final String text;
        private final IconButton editButton;
        private final IconButton deleteButton;
        private final IconButton resetButton;
        /**
         * True when a default entry for the same block exists and differs from this one. It sets
         * the row colour and whether the reset button shows.
         */
        private final boolean isModified;

        public ExcavatorEntry(int index, String text) {
            this.index = index;
            this.text = text;

            String defaultEntryStr = null;
            boolean modified = false;
            
            String[] parts = text.split(";");
            // Only rows with at least three fields are compared. A shorter row is never marked
            // modified and has no default to reset to.
            if (parts.length >= 3) {
                String blockId = parts[0].trim();
                // Uses the first default that has three fields and the same trimmed block id; the
                // break stops there even if later defaults also match.
                for (String def : spec.getDefault()) {
                    String[] defParts = def.split(";");
                    if (defParts.length >= 3 && defParts[0].trim().equals(blockId)) {
                        defaultEntryStr = def;
                        String curDrop = parts[1].trim();
                        String defDrop = defParts[1].trim();
                        try {
                            double curTime = Double.parseDouble(parts[2].trim());
                            double defTime = Double.parseDouble(defParts[2].trim());
                            // Times closer than 0.01 count as equal, so 1.5 against a default of
                            // 1.505 is unchanged, while 1.5 against 1.52 is modified. Drops are
                            // compared as trimmed strings.
                            if (!curDrop.equals(defDrop) || Math.abs(curTime - defTime) >= 0.01) {
                                modified = true;
                            }
                        } catch (NumberFormatException e) {
                            // A time that fails to parse on either side counts as modified, so the
                            // reset button is offered.
                            modified = true;
                        }
                        break;
                    }
                }
            }
            
            this.isModified = modified;
            // Copied to a final local because the reset lambda can only capture effectively final
            // variables.
            final String finalDefaultEntry = defaultEntryStr;

            editButton = new IconButton(EDIT_ICON, b -> Minecraft.getInstance().setScreen(new EditExcavatorEntryScreen(ExcavatorListScreen.this, index, text)));
            deleteButton = new IconButton(DELETE_ICON, b -> removeEntry(this.index));
            resetButton = new IconButton(RESET_ICON, b -> {
                if (finalDefaultEntry != null) {
                    // A default is always found before isModified is set, so while the button is
                    // active this target is present.
                    updateEntry(this.index, finalDefaultEntry);
                }
            });
            
            // When the entry is unmodified the button is hidden and inactive, so its slot stays
            // empty and it takes no clicks even though children() still lists it.
            resetButton.visible = isModified;
            resetButton.active = isModified;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            Minecraft mc = Minecraft.getInstance();
            
            String[] parts = text.split(";");
            if (parts.length >= 3) {
                String block = parts[0].trim();
                String drop = parts[1].trim();
                String time = parts[2].trim();

                // An unparsable id skips the lookup. An id the item registry does not know yields
                // air, so no icon is drawn for it.
                ResourceLocation loc = ResourceLocation.tryParse(block);
                if (loc != null) {
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    if (item != Items.AIR) {
                        guiGraphics.renderFakeItem(new ItemStack(item), left, top + 2);
                    }
                }

                // Names wider than 90 px are cut to 80 px plus "...", keeping each column clear of
                // the next one, which starts 100 or 110 px further right.
                String displayBlock = mc.font.width(block) > 90 ? mc.font.plainSubstrByWidth(block, 80) + "..." : block;
                String displayDrop = mc.font.width(drop) > 90 ? mc.font.plainSubstrByWidth(drop, 80) + "..." : drop;

                // Yellow marks an entry that differs from its default.
                int color = isModified ? 0xFFFF55 : 0xE0E0E0; 

                guiGraphics.drawString(mc.font, displayBlock, left + 30, top + 6, color);
                guiGraphics.drawString(mc.font, displayDrop, left + 130, top + 6, color);
                guiGraphics.drawString(mc.font, time + "s", left + 240, top + 6, color);
            } else {
                // Malformed rows still get their edit and delete buttons below, so they can be
                // repaired or removed.
                guiGraphics.drawString(mc.font, "Malformed Entry", left, top + 6, 0xFF0000);
            }
            
            // The buttons are moved on every frame because rows scroll. They sit at 295, 320 and
            // 345, 25 apart.
            editButton.setX(left + 295);
            editButton.setY(top);
            editButton.render(guiGraphics, mouseX, mouseY, partialTick);

            deleteButton.setX(left + 320);
            deleteButton.setY(top);
            deleteButton.render(guiGraphics, mouseX, mouseY, partialTick);

            if (resetButton.visible) {
                resetButton.setX(left + 345);
                resetButton.setY(top);
                resetButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        /**
         * All three buttons are listed for input and narration, including a hidden reset button.
         */
        @Override public List<? extends GuiEventListener> children() { return List.of(editButton, deleteButton, resetButton); }
        @Override public List<? extends NarratableEntry> narratables() { return List.of(editButton, deleteButton, resetButton); }
    }
}
