/*
 * Shows the surface-ore config list, whose entries are "id;rarity;richness;time" strings, as rows
 * with an item icon, the parsed values and edit/reset icon buttons under a fixed column header.
 * currentList and updateEntry are inherited from AbstractListEditorScreen; createListWidget builds
 * the list and fills it with one SurfaceOreEntry per string. Each entry compares its values with
 * the ore type's defaults once, when it is built, and that result sets both its highlight colour
 * and whether it shows a reset button. Editing opens EditSurfaceOreEntryScreen with this screen as
 * parent and the row's index, while reset writes the default string back through updateEntry. The
 * header in render and the rows in SurfaceOreEntry.render use the same x offsets (30, 110, 160,
 * 220) so the columns line up.
 */
package com.zenlatec.simplelogistics.core.client.config;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

public class SurfaceOreListScreen extends AbstractListEditorScreen<SurfaceOreListScreen.SurfaceOreEntry> {
    private static final ResourceLocation RESET_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/reset.png");
    private static final ResourceLocation EDIT_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/icons/edit_icon.png");

    public SurfaceOreListScreen(Screen parent, String title, ModConfigSpec.ConfigValue<List<? extends String>> spec, Runnable onChange) {
        super(parent, title, spec, onChange);
    }

    @Override
    protected ContainerObjectSelectionList<SurfaceOreEntry> createListWidget(int listTop, int listBottom) {
        // 'this' passed as parent screen.
        SurfaceOreSelectionList list = new SurfaceOreSelectionList(minecraft, width, listBottom - listTop, listTop, 24, this);
        // Each entry captures its index and modified state when it is built here, so the rows only
        // reflect changed values once a new list widget is built.
        list.populate(currentList);
        return list;
    }

    @Override
    protected Button getAddButton(int center) { return null; }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The header is drawn after super.render so it is painted on top of the list and
        // background.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // List starts at W/2 - 195. We rely on this baseline.
        int startX = this.width / 2 - 195;
        // Half of the 390 row width is 195, so on a screen 854 wide the header starts at x=232,
        // the left edge of the centred rows.
        guiGraphics.drawString(this.font, "Icon", startX, 28, 0xFFFFAA);
        guiGraphics.drawString(this.font, "Name", startX + 30, 28, 0xFFFFAA);
        guiGraphics.drawString(this.font, "Rarity", startX + 110, 28, 0xFFFFAA);
        guiGraphics.drawString(this.font, "Richness", startX + 160, 28, 0xFFFFAA);
        guiGraphics.drawString(this.font, "Min-Time", startX + 220, 28, 0xFFFFAA);
        guiGraphics.drawString(this.font, "Action", startX + 285, 28, 0xFFFFAA);
    }

    // --- Inner List Widget Architecture ---

    public class SurfaceOreSelectionList extends ContainerObjectSelectionList<SurfaceOreEntry> {
        public SurfaceOreSelectionList(Minecraft minecraft, int width, int height, int y0, int itemHeight, Screen parentScreen) {
            super(minecraft, width, height, y0, itemHeight);
        }

        /**
         * Clears first so repeated calls do not duplicate rows; the index i is the config-list
         * position that the entry's edit and reset buttons later target.
         */
        public void populate(List<String> items) {
            this.clearEntries();
            for (int i = 0; i < items.size(); i++) {
                this.addEntry(new SurfaceOreEntry(i, items.get(i)));
            }
        }

        @Override
        public int getRowWidth() {
            // The header's 195 offset and the scrollbar position both assume this fixed 390-pixel
            // width.
            return 390;
        }

        @Override
        protected int getScrollbarPosition() {
            // Position scrollbar at the right edge of our 390px list.
            return this.width / 2 + 195;
        }
    }

    /**
     * The config string is split once in the constructor to decide the modified state, and again
     * on every render to draw the columns.
     */
    public class SurfaceOreEntry extends ContainerObjectSelectionList.Entry<SurfaceOreEntry> {
        private final String text;
        private final IconButton editButton;
        private final IconButton resetButton;
        /**
         * True unless the string has exactly four fields that parse and match the type's defaults.
         */
        private final boolean isModified;

        public SurfaceOreEntry(int index, String text) {
            this.text = text;

            String[] parts = text.split(";");
            // String.split drops trailing empty strings, so a string made only of semicolons
            // yields zero parts and falls back to the "iron" id.
            String id = parts.length > 0 ? parts[0].trim() : "iron";
            SurfaceOreType type = SurfaceOreType.fromId(id);

            // Starts as true, so a wrong field count or a parse failure caught below also counts
            // as modified and gets a reset button.
            boolean modified = true;
            try {
                if (parts.length == 4) {
                    int cRarity = Integer.parseInt(parts[1].trim());
                    int cRichness = Integer.parseInt(parts[2].trim());
                    double cTime = Double.parseDouble(parts[3].trim());

                    // Time is compared with a 0.01 tolerance: if the defaults were 5, 3 and 2.0,
                    // then "iron;5;3;2.004" would count as unmodified and "iron;5;4;2.0" would
                    // not.
                    if (cRarity == type.getDefaultRarity() &&
                            cRichness == type.getDefaultRichness() &&
                            Math.abs(cTime - type.getDefaultTime()) < 0.01) {
                        modified = false;
                    }
                }
            } catch (Exception ignored) { }

            this.isModified = modified;

            // Built from the resolved type rather than the raw text, so reset also restores a
            // malformed entry to a well-formed four-field string.
            String defaultEntry = type.getId() + ";" + type.getDefaultRarity() + ";" + type.getDefaultRichness() + ";" + type.getDefaultTime();

            this.editButton = new IconButton(EDIT_ICON, (btn) -> {
                // Passes the list screen as parent together with the row's index and its current
                // text, so the edit screen knows which entry it replaces.
                Minecraft.getInstance().setScreen(new EditSurfaceOreEntryScreen(SurfaceOreListScreen.this, index, text));
            });

            this.resetButton = new IconButton(RESET_ICON, (btn) -> {
                updateEntry(index, defaultEntry);
            });
            // A button that is not visible and not active ignores clicks, so reset is only usable
            // on modified rows even though it is always listed in children().
            this.resetButton.visible = isModified;
            this.resetButton.active = isModified;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Rows without exactly four fields are drawn as a red "Malformed Entry" label, but
            // they still get their buttons below.
            String[] parts = text.split(";");
            if (parts.length == 4) {
                String id = parts[0].trim();
                String rarity = parts[1].trim();
                String richness = parts[2].trim();
                String time = parts[3].trim();

                SurfaceOreType type = SurfaceOreType.fromId(id);
                ItemStack icon = type.getDrop();
                // Upper-cases the first letter, so "iron" becomes "Iron"; the isEmpty check keeps
                // substring from throwing on an empty id.
                String name = id.isEmpty() ? id : id.substring(0, 1).toUpperCase() + id.substring(1);

                int color = isModified ? 0xFFFF55 : 0xE0E0E0;

                guiGraphics.renderFakeItem(icon, left, top + 2);
                guiGraphics.drawString(Minecraft.getInstance().font, name, left + 30, top + 6, color);
                guiGraphics.drawString(Minecraft.getInstance().font, rarity, left + 110, top + 6, color);
                guiGraphics.drawString(Minecraft.getInstance().font, richness, left + 160, top + 6, color);
                guiGraphics.drawString(Minecraft.getInstance().font, time + "s", left + 220, top + 6, color);
            } else {
                guiGraphics.drawString(Minecraft.getInstance().font, "Malformed Entry", left, top + 6, 0xFF0000);
            }

            // Buttons are moved every frame because a row's left and top change as the list
            // scrolls; each is 20 wide, so they occupy x 280–300 and 305–325 of the 390 row.
            editButton.setX(left + 280);
            editButton.setY(top);
            editButton.render(guiGraphics, mouseX, mouseY, partialTick);

            if (resetButton.visible) {
                resetButton.setX(left + 305); resetButton.setY(top);
                resetButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Listing both buttons lets the list route mouse input to them.
            return List.of(editButton, resetButton);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(editButton, resetButton);
        }
    }

    /**
     * A 20×20 button with an empty label and a 12×12 texture drawn over its standard background.
     */
    private static class IconButton extends net.minecraft.client.gui.components.Button {
        private final ResourceLocation icon;

        public IconButton(ResourceLocation icon, OnPress onPress) {
            super(0, 0, 20, 20, Component.empty(), onPress, DEFAULT_NARRATION);
            this.icon = icon;
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
            // Blending is turned on so the icon's transparent pixels show the button beneath, then
            // turned off again after the blit.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // The 12×12 icon is offset by 4 on each axis, which centres it in the 20×20 button (4
            // + 12 + 4).
            guiGraphics.blit(icon, getX() + 4, getY() + 4, 0.0F, 0.0F, 12, 12, 12, 12);
            RenderSystem.disableBlend();
        }
    }
}
