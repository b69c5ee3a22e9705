/*
 * Builds a scrollable config editor list where each row edits one ModConfigSpec value: category
 * headers, ON/OFF toggles for booleans, and edit boxes for doubles and integers. addConfig picks
 * the row type from the spec's class, and double and integer rows read their allowed range from
 * ModConfig.CONFIG_INFO; labels read their tooltip text from the same map. Every edit writes
 * straight into the spec and then calls notifyChange, which forwards to the optional listener set
 * by setOnChange. A value row shows its reset button only while the value differs from its
 * default. Edit box rows restore their text from the spec when they lose focus, so rejected input
 * never reaches the config.
 */
package com.zenlatec.simplelogistics.client.gui;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.SimpleLogistics;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.lwjgl.glfw.GLFW;

public class ConfigList extends ContainerObjectSelectionList<ConfigList.ConfigEntry> {
    /**
     * Owning screen, handed to each entry so label tooltips can be set on it.
     */
    private final Screen parentScreen;
    /**
     * Null until setOnChange is called, which is why notifyChange checks it before running it.
     */
    private Runnable onChangeListener;

    /**
     * Icon drawn over each ResetButton, loaded from the mod's own texture namespace.
     */
    private static final ResourceLocation RESET_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/reset.png");

    public ConfigList(Screen parent, Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        // The list's height is taken as bottom - top, so with top 32 and bottom 200 the list is
        // 168 pixels tall and starts at y 32.
        super(minecraft, width, bottom - top, top, itemHeight);
        this.parentScreen = parent;
    }

    /**
     * Objects.equals compares the boxed values, so a Double 1.0 against a default of 1.0 counts as
     * not deviated. The result drives both the yellow label and whether the reset button shows.
     */
    private static boolean isDeviated(ModConfigSpec.ConfigValue<?> spec) {
        return !Objects.equals(spec.get(), spec.getDefault());
    }

    /**
     * Yellow for values changed from their default, white otherwise.
     */
    private static int getLabelColor(ModConfigSpec.ConfigValue<?> spec) {
        return isDeviated(spec) ? 0xFFFF55 : 0xFFFFFF;
    }

    private static void renderLabelWithTooltip(Screen screen, GuiGraphics guiGraphics, String name, ModConfigSpec.ConfigValue<?> spec, int rowLeft, int rowTop, int mouseX, int mouseY) {
        int labelColor = getLabelColor(spec);
        // The label starts 2 pixels in from the row's left edge and 6 pixels down from its top,
        // level with the 20 pixel widgets drawn beside it.
        int textX = rowLeft + 2;
        int textY = rowTop + 6;
        guiGraphics.drawString(Minecraft.getInstance().font, name, textX, textY, labelColor);
        int labelWidth = Minecraft.getInstance().font.width(name);
        // The hover box is the label's text width by 9 pixels tall, so hovering the empty row
        // space to its right shows no tooltip.
        int labelHeight = 9;
        boolean hovered = mouseX >= textX && mouseX <= textX + labelWidth && mouseY >= textY && mouseY <= textY + labelHeight;
        if (hovered) {
            ModConfig.ConfigInfo config = ModConfig.CONFIG_INFO.get(spec);
            // Specs with no ConfigInfo entry, or with a null or empty comment, get no tooltip.
            if (config != null && config.comment() != null && !config.comment().isEmpty()) {
                // The tooltip lasts only for the frame being drawn, so it is set again on every
                // render while the mouse stays over the label.
                screen.setTooltipForNextRenderPass(Component.literal(config.comment()));
            }
        }
    }

    /**
     * Dispatches on the spec's runtime class. Any other value type is logged and gets no row on
     * this screen.
     */
    public void addConfig(ModConfigSpec.ConfigValue<?> spec) {
        if (spec instanceof ModConfigSpec.BooleanValue booleanSpec) {
            this.addBoolean(deduceName(spec), booleanSpec);
        } else if (spec instanceof ModConfigSpec.DoubleValue doubleSpec) {
            this.addDouble(deduceName(spec), doubleSpec);
        } else if (spec instanceof ModConfigSpec.IntValue intSpec) {
            this.addInteger(deduceName(spec), intSpec);
        } else {
            SimpleLogistics.LOGGER.warn("Unsupported config type for UI rendering: {}", spec.getPath());
        }
    }

    /**
     * Turns the last path element (e.g. "max_speed") into a display name (e.g. "Max Speed").
     */
    private String deduceName(ModConfigSpec.ConfigValue<?> spec) {
        // Only the last path element is used, so the same key under two categories yields the same
        // display name.
        List<String> path = spec.getPath();
        String rawName = path.getLast();
        StringBuilder formattedName = new StringBuilder();
        // Splitting on underscores leaves empty pieces for doubled or leading underscores; those
        // are skipped, so "item__limit" still becomes "Item Limit". Only the first letter of each
        // word is changed, so "max_RPM" gives "Max RPM".
        String[] words = rawName.split("_");
        for (String word : words) {
            if (!word.isEmpty()) {
                formattedName.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
            }
        }
        // trim drops the single space appended after the last word.
        return formattedName.toString().trim();
    }

    /**
     * Plain 20 by 20 button with no text, onto which the reset icon is drawn; entries move it into
     * place each frame.
     */
    private static class ResetButton extends Button {
        public ResetButton(OnPress onPress) {
            super(0, 0, 20, 20, Component.empty(), onPress, DEFAULT_NARRATION);
        }
        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
            // Blending is turned on so the icon's transparent pixels let the button background
            // show through, and turned off afterwards so later drawing in the frame is unaffected.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            int iconSize = 11;
            // The 11 pixel icon sits 5 pixels in from the button's top left corner, leaving 4
            // pixels on the right and bottom of the 20 pixel button.
            int iconX = this.getX() + 5;
            int iconY = this.getY() + 5;
            guiGraphics.blit(ConfigList.RESET_ICON, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
            RenderSystem.disableBlend();
        }
    }

    /**
     * Base for every row. Rows provide no narration of their own, and unfocus does nothing unless
     * a row has an edit box to release.
     */
    public static abstract class ConfigEntry extends Entry<ConfigEntry> {
        @Override
        public List<? extends NarratableEntry> narratables() {
            return Collections.emptyList();
        }
        
        /**
         * Notifies the entry to lose focus and update its state.
         */
        public void unfocus() {
            // Default implementation is empty
        }

        /**
         * Updates the UI to match the current config value.
         * Subclasses should implement this to refresh the display after reset or external changes.
         */
        public abstract void updateDisplayValue();
    }

    /**
     * Row for a boolean value, where each click on the ON/OFF cycle button writes the new value
     * straight into the spec.
     */
    public static class BooleanConfigEntry extends ConfigEntry {
        private final CycleButton<Boolean> button;
        private final ResetButton resetBtn;
        private final String name;
        private final ModConfigSpec.BooleanValue spec;
        private final Screen parentScreen;

        public BooleanConfigEntry(Screen screen, String name, ModConfigSpec.BooleanValue spec, Runnable onChange) {
            this.parentScreen = screen;
            this.name = name;
            this.spec = spec;
            // displayOnlyValue shows just ON or OFF without the name, since the label is already
            // drawn to the left of the button.
            this.button = CycleButton.booleanBuilder(Component.literal("ON"), Component.literal("OFF"))
                    .withInitialValue(spec.get())
                    .displayOnlyValue()
                    .create(0, 0, 100, 20, Component.literal(name), (b, val) -> {
                        // The cycle button's own state and the spec change together here, so no
                        // updateDisplayValue is needed after a click.
                        spec.set(val);
                        onChange.run();
                    });

            // Reset writes the default, then syncs the button so it shows the restored value, and
            // only then notifies so the listener sees the new state.
            this.resetBtn = new ResetButton(b -> {
                spec.set(spec.getDefault());
                this.updateDisplayValue();
                onChange.run();
            });
        }

        @Override
        public void updateDisplayValue() {
            button.setValue(spec.get());
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            boolean deviated = isDeviated(spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, spec, rowLeft, rowTop, mouseX, mouseY);
            // Widgets are placed every frame from the row geometry. The 100 pixel control ends 5
            // pixels short of the row's right edge, and the reset button sits 22 pixels further
            // left, leaving a 2 pixel gap. With rowLeft 10 and rowWidth 380, the control spans x
            // 285 to 385 and the reset button x 263 to 283.
            button.setX(rowLeft + rowWidth - 105);
            button.setY(rowTop);
            button.render(guiGraphics, mouseX, mouseY, partialTick);
            // The reset button stays in children() even while hidden, so both visible and active
            // are cleared to keep it from drawing or reacting to clicks.
            resetBtn.visible = deviated;
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(rowLeft + rowWidth - 105 - 22);
                resetBtn.setY(rowTop);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(button, resetBtn);
        }
    }

    /**
     * Row for a double value typed into an edit box; the text is checked on every change and
     * written to the spec only when it parses and lies within min..max inclusive.
     */
    public static class DoubleConfigEntry extends ConfigEntry {
        private final EditBox editBox;
        private final ResetButton resetBtn;
        private final String name;
        private final ModConfigSpec.DoubleValue spec;
        private final Screen parentScreen;

        public DoubleConfigEntry(Screen screen, String name, ModConfigSpec.DoubleValue spec, double min, double max, Runnable onChange) {
            this.parentScreen = screen;
            this.name = name;
            this.spec = spec;
            this.editBox = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 20, Component.literal(name));
            // The text is set before the responder is attached, so filling in the initial value
            // triggers no write or notification.
            this.editBox.setValue(String.valueOf(spec.get()));
            // Runs on every text change. For a range of 0 to 10, "2.5" is stored, while "12" or
            // "abc" turns the text red and leaves the spec as it was. In-range text equal to the
            // stored value changes nothing, which also keeps updateDisplayValue's own setValue
            // from notifying again.
            this.editBox.setResponder(val -> {
                try {
                    double d = Double.parseDouble(val);
                    if (d >= min && d <= max) {
                        if (d != spec.get()) {
                            spec.set(d);
                            editBox.setTextColor(0xE0E0E0);
                            onChange.run();
                        }
                    } else {
                        editBox.setTextColor(0xFF0000);
                    }
                } catch (NumberFormatException e) {
                    editBox.setTextColor(0xFF0000);
                }
            });
            // Reset shows the default only when the edit box is unfocused. ConfigList.mouseClicked
            // unfocuses every row before the click reaches this button.
            this.resetBtn = new ResetButton(b -> {
                spec.set(spec.getDefault());
                this.updateDisplayValue();
                onChange.run();
            });
        }

        @Override
        public void updateDisplayValue() {
            // A focused box keeps the user's half-entered text. Otherwise the stored value is
            // shown again, so "abc" in red becomes "2.5" in grey.
            if (!editBox.isFocused()) {
                editBox.setValue(String.valueOf(spec.get()));
                editBox.setTextColor(0xE0E0E0);
            }
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            boolean deviated = isDeviated(spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, spec, rowLeft, rowTop, mouseX, mouseY);
            editBox.setX(rowLeft + rowWidth - 105);
            editBox.setY(rowTop);
            editBox.render(guiGraphics, mouseX, mouseY, partialTick);
            resetBtn.visible = deviated;
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(rowLeft + rowWidth - 105 - 22);
                resetBtn.setY(rowTop);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(editBox, resetBtn);
        }

        /**
         * Runs for every row before each click in the list, so leaving a box that holds rejected
         * text reverts it to the stored value.
         */
        @Override
        public void unfocus() {
            editBox.setFocused(false);
            updateDisplayValue();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The reset button is checked first because it lies outside the edit box. A click on
            // neither drops focus and returns false so the list can go on handling it.
            if (resetBtn.visible && resetBtn.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            if (editBox.mouseClicked(mouseX, mouseY, button)) {
                // Focus is set explicitly because ConfigList cleared it just before this click
                // arrived.
                editBox.setFocused(true);
                return true;
            }
            unfocus();
            return false;
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Enter ends editing. The box loses focus and its text is rewritten from the spec, so
            // "2." is shown as "2.0" and rejected text reverts. The key is consumed either way.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                editBox.setFocused(false);
                updateDisplayValue();
                return true;
            }
            // All other keys go straight to the edit box.
            return editBox.keyPressed(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean charTyped(char codePoint, int modifiers) {
            // Typed characters are forwarded so the box receives text input.
            return editBox.charTyped(codePoint, modifiers);
        }
    }

    /**
     * Integer counterpart of DoubleConfigEntry, with the same focus, Enter and reset handling.
     * Text that is not a whole number, such as "1.5", fails Integer.parseInt and is shown in red.
     */
    public static class IntegerConfigEntry extends ConfigEntry {
        private final EditBox editBox;
        private final ResetButton resetBtn;
        private final String name;
        private final ModConfigSpec.IntValue spec;
        private final Screen parentScreen;

        public IntegerConfigEntry(Screen screen, String name, ModConfigSpec.IntValue spec, int min, int max, Runnable onChange) {
            this.parentScreen = screen;
            this.name = name;
            this.spec = spec;
            this.editBox = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 20, Component.literal(name));
            this.editBox.setValue(String.valueOf(spec.get()));
            this.editBox.setResponder(val -> {
                try {
                    int i = Integer.parseInt(val);
                    // For a range of 1 to 64, "100" turns the text red and the spec keeps its old
                    // value.
                    if (i >= min && i <= max) {
                        if (i != spec.get()) {
                            spec.set(i);
                            editBox.setTextColor(0xE0E0E0);
                            onChange.run();
                        }
                    } else {
                        editBox.setTextColor(0xFF0000);
                    }
                } catch (NumberFormatException e) {
                    editBox.setTextColor(0xFF0000);
                }
            });
            this.resetBtn = new ResetButton(b -> {
                spec.set(spec.getDefault());
                this.updateDisplayValue();
                onChange.run();
            });
        }

        @Override
        public void updateDisplayValue() {
            // Same rule as the double row: a focused box keeps the user's text.
            if (!editBox.isFocused()) {
                editBox.setValue(String.valueOf(spec.get()));
                editBox.setTextColor(0xE0E0E0);
            }
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            boolean deviated = isDeviated(spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, spec, rowLeft, rowTop, mouseX, mouseY);
            editBox.setX(rowLeft + rowWidth - 105);
            editBox.setY(rowTop);
            editBox.render(guiGraphics, mouseX, mouseY, partialTick);
            resetBtn.visible = deviated;
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(rowLeft + rowWidth - 105 - 22);
                resetBtn.setY(rowTop);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(editBox, resetBtn);
        }

        @Override
        public void unfocus() {
            editBox.setFocused(false);
            updateDisplayValue();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (resetBtn.visible && resetBtn.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            if (editBox.mouseClicked(mouseX, mouseY, button)) {
                editBox.setFocused(true);
                return true;
            }
            unfocus();
            return false;
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                editBox.setFocused(false);
                updateDisplayValue();
                return true;
            }
            return editBox.keyPressed(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean charTyped(char codePoint, int modifiers) {
            return editBox.charTyped(codePoint, modifiers);
        }
    }

    /**
     * Header row showing a category name. It holds no value, so it has nothing to refresh and no
     * child widgets.
     */
    public static class CategoryEntry extends ConfigEntry {
        private final String name;
        public CategoryEntry(String name) {
            this.name = name;
        }
        @Override
        public void updateDisplayValue() {}
        @Override
        public List<? extends GuiEventListener> children() {
            return Collections.emptyList();
        }
        @Override
        public void render(GuiGraphics guiGraphics, int i, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            // Text is centred across the row and offset vertically by (rowHeight - 8) / 2, so a 20
            // pixel row puts it 6 pixels below the top.
            guiGraphics.drawCenteredString(Minecraft.getInstance().font, this.name, rowLeft + rowWidth / 2, rowTop + (rowHeight - 8) / 2, 0xFFFF55);
        }
    }

    @Override
    protected int getScrollbarPosition() {
        // The scrollbar sits 6 pixels inside the list's right edge.
        return this.getX() + this.getWidth() - 6;
    }

    @Override
    public int getRowWidth() {
        // Rows are 20 pixels narrower than the list, for example 380 wide for a 400 pixel list,
        // which leaves room beside them for the scrollbar.
        return this.getWidth() - 20;
    }

    /**
     * Sets a callback to be invoked whenever a value in the list changes.
     */
    public void setOnChange(Runnable listener) {
        this.onChangeListener = listener;
    }

    /**
     * Entries hold a reference to this method rather than to the listener itself, so a listener
     * set after rows are added still receives their changes.
     */
    private void notifyChange() {
        if (onChangeListener != null) {
            onChangeListener.run();
        }
    }

    public void addCategory(String name) {
        this.addEntry(new CategoryEntry(name));
    }

    /**
     * Updates the display value of all entries.
     */
    public void refreshValues() {
        // Edit box rows that have focus keep their text; every other row shows the spec's current
        // value.
        this.children().forEach(ConfigEntry::updateDisplayValue);
    }

    public void addBoolean(String name, ModConfigSpec.BooleanValue spec) {
        this.addEntry(new BooleanConfigEntry(parentScreen, name, spec, this::notifyChange));
    }

    public void addDouble(String name, ModConfigSpec.DoubleValue spec) {
        // Bounds come from the ConfigInfo registered for this spec and are converted to double for
        // the range check in the row's responder.
        ModConfig.ConfigInfo configInfo = ModConfig.CONFIG_INFO.get(spec);
        double min = configInfo.min().doubleValue();
        double max = configInfo.max().doubleValue();
        this.addEntry(new DoubleConfigEntry(parentScreen, name, spec, min, max, this::notifyChange));
    }

    public void addInteger(String name, ModConfigSpec.IntValue spec) {
        // Same lookup as addDouble, narrowed to int bounds.
        ModConfig.ConfigInfo configInfo = ModConfig.CONFIG_INFO.get(spec);
        int min = configInfo.min().intValue();
        int max = configInfo.max().intValue();
        this.addEntry(new IntegerConfigEntry(parentScreen, name, spec, min, max, this::notifyChange));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unfocus all entries on any mouse click in the list.
        this.children().forEach(ConfigEntry::unfocus);
        // The row that receives the click through the super call refocuses its own edit box, so
        // only the clicked row's box ends up focused.
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
