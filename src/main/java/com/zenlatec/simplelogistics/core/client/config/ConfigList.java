/*
 * Builds a scrolling list of config rows, one per ModConfigSpec value. Each row shows a label with
 * an optional item icon and hover tooltip, an editor widget on the right, and a reset button that
 * appears only while the stored value differs from its default. addConfig picks the row type from
 * the spec's class or, for lists, from its current value. Every row writes edits straight into the
 * spec and then runs the change listener set by setOnChange. Rows recompute their layout and
 * deviation state on each render pass, and a list-level click unfocuses every row before the click
 * is routed.
 */
package com.zenlatec.simplelogistics.core.client.config;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.SimpleLogistics;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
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

public class ConfigList extends ContainerObjectSelectionList<ConfigList.ConfigEntry> {

    private static final ResourceLocation RESET_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/reset.png");
    private final Screen parentScreen;
    /**
     * Optional, and notifyChange skips it while null. Rows hold this::notifyChange rather than the
     * listener itself, so a listener set after rows are built still receives their changes.
     */
    private Runnable onChangeListener;
    /**
     * The list height is derived as y1 - y0 and its top is y0. For example, y0 32 and y1 200 give
     * a 168-pixel list starting at y 32.
     */
    public ConfigList(Screen parent, Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, y1 - y0, y0, itemHeight);
        this.parentScreen = parent;
    }
    /**
     * Objects.equals lets a null current or default value compare without throwing. The result
     * drives both the label colour and the reset button's visibility.
     */
    private static boolean isDeviated(ModConfigSpec.ConfigValue<?> spec) {
        return !Objects.equals(spec.get(), spec.getDefault());
    }
    private static int getLabelColor(ModConfigSpec.ConfigValue<?> spec) {
        // Yellow 0xFFFF55, the same colour as category headers, marks a changed value; unchanged
        // values use white.
        return isDeviated(spec) ? 0xFFFF55 : 0xFFFFFF;
    }
    /**
     * The icon column is 20 pixels wide. The item is drawn at left, top + 2, and the label starts
     * at left + 20 whether or not an icon was found.
     */
    private static void renderLabelWithTooltip(Screen screen, GuiGraphics guiGraphics, String name, ModConfigSpec.ConfigValue<?> spec, int left, int top, int mouseX, int mouseY) {
        ModConfig.ConfigInfo info = ModConfig.CONFIG_INFO.get(spec);
        int textX = left + 20; // Par défaut, le texte commence à droite de l'icône
        int textY = top + 6;

        // The icon is skipped when there is no metadata, no icon id, or an id that does not parse
        // as a ResourceLocation.
        if (info != null && info.iconRes() != null && !info.iconRes().isEmpty()) {
            ResourceLocation loc = ResourceLocation.tryParse(info.iconRes());
            if (loc != null) {
                // 1. On cherche directement dans le registre vanilla !
                Item item = BuiltInRegistries.ITEM.get(loc);

                // 2. Si l'item n'est pas "AIR" (ce qui signifie qu'il n'existe pas), on le dessine
                if (item != Items.AIR) {
                    guiGraphics.renderFakeItem(new ItemStack(item), left, top + 2);
                }
            }
        }

        int labelColor = getLabelColor(spec);
        guiGraphics.drawString(Minecraft.getInstance().font, name, textX, textY, labelColor);

        // --- Logique de survol ---
        int textWidth = Minecraft.getInstance().font.width(name);
        // La hauteur de la police est toujours la même
        int textHeight = 9;

        // On vérifie si la souris est sur la zone de TEXTE et si info est != null
        if (mouseX >= textX && mouseX <= textX + textWidth &&
                mouseY >= textY && mouseY <= textY + textHeight &&
                info != null && info.comment() != null && !info.comment().isEmpty()) {

            // The hover box covers the label text only. With a 60-pixel-wide name, x runs from
            // left + 20 to left + 80 and y from top + 6 to top + 15, so hovering the icon shows no
            // tooltip.
            screen.setTooltipForNextRenderPass(Component.literal(info.comment()));
        }
    }
    /**
     * Boolean, Double and Int spec classes are checked first. Anything else whose current value is
     * a List is treated as a list of strings through an unchecked cast. Every other type only logs
     * a warning and adds no row.
     */
    @SuppressWarnings("unchecked")
    public void addConfig(ModConfigSpec.ConfigValue<?> spec) {
        if (spec instanceof ModConfigSpec.BooleanValue booleanSpec) {
            addBoolean(deduceName(spec), booleanSpec);
        }
        else if (spec instanceof ModConfigSpec.DoubleValue doubleSpec) {
            addDouble(deduceName(spec), doubleSpec);
        }
        else if (spec instanceof ModConfigSpec.IntValue intSpec) {
            addInteger(deduceName(spec), intSpec);
        }
        else if (spec.get() instanceof List) {
            // Les listes sont traitées comme des listes de chaînes
            addListEntry(deduceName(spec), (ModConfigSpec.ConfigValue<List<? extends String>>) spec);
        } else {
            SimpleLogistics.LOGGER.warn("Unsupported config type for UI rendering: {}", spec.getPath());
        }
    }

    /**
     * Turns the last path segment into a title, so "max_item_count" becomes "Max Item Count".
     * Empty pieces from doubled or edge underscores are skipped, and trim drops the trailing
     * space.
     */
    private String deduceName(ModConfigSpec.ConfigValue<?> spec) {
        List<String> path = spec.getPath();
        String rawName = path.getLast();
        StringBuilder formattedName = new StringBuilder();
        String[] words = rawName.split("_");

        for (String word : words) {
            if (!word.isEmpty()) {
                formattedName.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1)).append(" ");
            }
        }
        return formattedName.toString().trim();
    }
    public void setOnChange(Runnable listener) {
        this.onChangeListener = listener;
    }

    private void notifyChange() {
        if (onChangeListener != null) {
            onChangeListener.run();
        }
    }
    /**
     * Ajoute un en-tête de catégorie (titre centré) dans la liste.
     */
    public void addCategory(String name) {
        this.addEntry(new CategoryEntry(name));
    }
    /**
     * The scrollbar sits 6 pixels in from the list's right edge.
     */
    protected int getScrollbarPosition() { return this.getX() + this.getWidth() - 6; }
    /**
     * Rows are 20 pixels narrower than the list, which leaves room for the scrollbar.
     */
    public int getRowWidth() { return this.getWidth() - 20; }

    public void addBoolean(String name, ModConfigSpec.BooleanValue spec) {
        this.addEntry(new BooleanConfigEntry(parentScreen, name, spec, this::notifyChange));
    }

    /**
     * Reads min and max from the spec's ModConfig.CONFIG_INFO entry, which must exist. The row
     * rejects typed values outside this inclusive range.
     */
    public void addDouble(String name, ModConfigSpec.DoubleValue spec) {
        ModConfig.ConfigInfo configInfo = ModConfig.CONFIG_INFO.get(spec);
        double min = configInfo.min().doubleValue();
        double max = configInfo.max().doubleValue();
        this.addEntry(new DoubleConfigEntry(parentScreen, name, spec, min, max, this::notifyChange));
    }
    /**
     * Works like addDouble, with the bounds converted to int.
     */
    public void addInteger(String name, ModConfigSpec.IntValue spec) {
        ModConfig.ConfigInfo info = ModConfig.CONFIG_INFO.get(spec);
        int min = info.min().intValue();
        int max = info.max().intValue();
        this.addEntry(new IntegerConfigEntry(parentScreen, name, spec, min, max, this::notifyChange));
    }

    public void addListEntry(String name, ModConfigSpec.ConfigValue<List<? extends String>> spec) {
        this.addEntry(new ListConfigEntry(parentScreen, name, spec, this::notifyChange));
    }
    /**
     * Focus is cleared on every row before normal dispatch, so a numeric field being edited
     * redisplays its stored value first. A field hit by this click then refocuses itself in its
     * own mouseClicked. A reset click finds the field already unfocused, so the reset value shows
     * at once.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        this.children().forEach(ConfigEntry::unfocus);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // ================================================================
    //                        LES DIFFÉRENTES LIGNES
    // ================================================================

    /**
     * Ligne de structure : affiche uniquement le nom de la catégorie.
     */
    public static class CategoryEntry extends ConfigEntry {
        private final String name;

        public CategoryEntry(String name) { this.name = name; }

        @Override
        public void updateDisplayValue() {
            // Rien à mettre à jour pour le texte
        }

        @Override
        public List<? extends GuiEventListener> children() { return Collections.emptyList(); }

        /**
         * Centres an 8-pixel-high string vertically; in a 25-pixel row the text lands at top + 8.
         */
        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // On centre le texte au milieu de la ligne. Couleur JAUNE pour que ça détonne !
            guiGraphics.drawCenteredString(Minecraft.getInstance().font, name, left + width / 2, top + (height - 8) / 2, 0xFFFF55);
        }
    }

    /**
     * A square 20x20 button with an empty label whose face is the 11x11 reset texture. Rows set
     * its position before every draw, so the 0,0 origin is always overwritten.
     */
    private static class ResetButton extends Button {
        public ResetButton(OnPress onPress) {
            // Bouton 20x20, icône 11x11
            super(0, 0, 20, 20, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick); // Dessine le fond de bouton de Minecraft

            // Petit trick OpenGL pour gérer la transparence du PNG correctement
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // An offset of 5 puts the 11-pixel icon near the middle of the 20-pixel button, since
            // (20 - 11) / 2 is 4.5.
            int iconX = this.getX() + 5;
            int iconY = this.getY() + 5;

            // Texture size equals region size, so the whole 11x11 image is drawn unscaled.
            guiGraphics.blit(RESET_ICON, iconX, iconY, 0, 0, 11, 11, 11, 11);

            // Blending is switched off again so later GUI draws do not inherit this blend state.
            RenderSystem.disableBlend();
        }
    }

    /**
     * Base row type. updateDisplayValue re-reads the spec into the widget, and unfocus does
     * nothing unless a row has a text field to release. Rows expose no narration.
     */
    public static abstract class ConfigEntry extends ContainerObjectSelectionList.Entry<ConfigEntry> {

        /**
         * Resynchronise le widget avec la valeur actuelle de la config.
         */
        public abstract void updateDisplayValue();

        @Override
        public List<? extends NarratableEntry> narratables() { return Collections.emptyList(); }

        public void unfocus() {}
    }

    /**
     * Row for string-list values. Editing happens on a separate screen, so the row itself holds
     * only an Edit button and the reset button.
     */
    public static class ListConfigEntry extends ConfigEntry {
        private final Button editBtn;
        private final ResetButton resetBtn;
        private final String name;
        private final ModConfigSpec.ConfigValue<List<? extends String>> spec;
        private final Screen parentScreen;

        public ListConfigEntry(Screen screen, String name, ModConfigSpec.ConfigValue<List<? extends String>> spec, Runnable onChange) {
            this.parentScreen = screen;
            this.name = name;
            this.spec = spec;

            this.editBtn = Button.builder(Component.literal("Edit List..."), btn -> {
                // A reference comparison picks the editor. Only the exact surface-ore spec object
                // opens SurfaceOreListScreen, and every other list opens ExcavatorListScreen. Both
                // receive this screen as parent, plus the change callback.
                if (spec == ModConfig.SURFACE_ORE_SETTINGS.spec) {
                    Minecraft.getInstance().setScreen(new SurfaceOreListScreen(screen, name, spec, onChange));
                } else {
                    Minecraft.getInstance().setScreen(new ExcavatorListScreen(screen, name, spec, onChange));
                }
            }).bounds(0, 0, 100, 20).build();
            this.resetBtn = new ResetButton(btn -> {
                // Writes the default and then runs the callback, so listeners see a reset like any
                // other edit.
                spec.set((List<? extends String>) spec.getDefault());
                updateDisplayValue();
                onChange.run();
            });        }

        @Override
        public void updateDisplayValue() {
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Deviation is read once per frame and controls both whether the reset button is drawn
            // and whether it accepts clicks.
            boolean deviated = isDeviated(spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, spec, left, top, mouseX, mouseY);
            // The editor is 100 pixels wide and ends 5 pixels before the row's right edge.
            this.editBtn.setX(left + width - 105);
            this.editBtn.setY(top);
            this.editBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            // 3. Bouton Reset (à gauche du bouton Edit)
            resetBtn.visible = deviated;
            // Clearing active as well as visible keeps a hidden reset button from reacting to
            // input.
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(left + width - 127); // 105 + 20 (largeur) + 2 (marge) = 127
                resetBtn.setY(top);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        @Override
        public List<? extends GuiEventListener> children() { return List.of(editBtn, resetBtn); }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // On gère le clic du bouton reset en priorité
            if (resetBtn.visible && resetBtn.mouseClicked(mouseX, mouseY, button)) return true;
            // Reset is tested first because it exists only while the value is deviated; otherwise
            // the click goes to the Edit button.
            return editBtn.mouseClicked(mouseX, mouseY, button);
        }}

    /**
     * Row for booleans. A CycleButton showing a green ON or a red OFF flips the value, writes it
     * to the spec at once and runs the callback. Clicks reach it and the reset button through the
     * default handling over children.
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

            // Only the ON or OFF text appears on the button, because the name is drawn separately
            // as the label to its left.
            this.button = CycleButton.booleanBuilder(
                            Component.literal("ON").withStyle(ChatFormatting.GREEN),
                            Component.literal("OFF").withStyle(ChatFormatting.RED))
                    .withInitialValue(spec.get())
                    .displayOnlyValue()
                    .create(0, 0, 100, 20, Component.literal(name), (cycleButton, value) -> {
                        spec.set(value);
                        onChange.run();
                    });

            this.resetBtn = new ResetButton(btn -> {
                spec.set(spec.getDefault());
                // After a reset, the cycle button moves to the restored value so its next click
                // toggles from there.
                updateDisplayValue();
                onChange.run();
            });        }

        @Override
        public void updateDisplayValue() {
            button.setValue(spec.get());
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            boolean deviated = isDeviated((ModConfigSpec.ConfigValue<?>) spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, (ModConfigSpec.ConfigValue<?>) spec, left, top, mouseX, mouseY);
            this.button.setX(left + width - 105);
            this.button.setY(top);
            this.button.render(guiGraphics, mouseX, mouseY, partialTick);
            // 3. Bouton Reset (à gauche du bouton Edit)
            resetBtn.visible = deviated;
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(left + width - 127); // 105 + 20 (largeur) + 2 (marge) = 127
                resetBtn.setY(top);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        @Override
        public List<? extends GuiEventListener> children() { return List.of(button, resetBtn); }
    }

    /**
     * Row for doubles. An EditBox's text is parsed on every change and stored only when it is a
     * number within the inclusive min..max range.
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
            // The box is filled before the responder is attached, so the initial text does not
            // pass through it.
            this.editBox.setValue(String.valueOf(spec.get()));
            // Example with min 0 and max 10: typing "12" or "abc" turns the text 0xFF0000 and
            // leaves the spec unchanged. Typing "5" stores 5.0, restores the normal colour and
            // runs the callback. A number equal to the stored one stores nothing.
            this.editBox.setResponder(val -> {
                try {
                    double d = Double.parseDouble(val);
                    if (d >= min && d <= max) {
                        // On ne met à jour que si la nouvelle valeur 'd' est différente de celle de la config
                        if (d != spec.get()) {
                            spec.set(d);
                            this.editBox.setTextColor(0xE0E0E0);
                            onChange.run();
                        }
                    } else { this.editBox.setTextColor(0xFF0000); }
                } catch (NumberFormatException e) { this.editBox.setTextColor(0xFF0000); }
            });
            this.resetBtn = new ResetButton(btn -> {
                spec.set(spec.getDefault());
                updateDisplayValue();
                onChange.run();
            });        }

        @Override
        public void updateDisplayValue() {
            // Skipped while the box is focused so that typing is not overwritten. The text written
            // here parses back to the stored value, so the responder stores nothing.
            if (!this.editBox.isFocused()) {
                this.editBox.setValue(String.valueOf(spec.get()));
                this.editBox.setTextColor(0xE0E0E0);
            }
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            boolean deviated = isDeviated((ModConfigSpec.ConfigValue<?>) spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, (ModConfigSpec.ConfigValue<?>) spec, left, top, mouseX, mouseY);
            this.editBox.setX(left + width - 105);
            this.editBox.setY(top);
            this.editBox.render(guiGraphics, mouseX, mouseY, partialTick);
            // 3. Bouton Reset (à gauche du bouton Edit)
            resetBtn.visible = deviated;
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(left + width - 127); // 105 + 20 (largeur) + 2 (marge) = 127
                resetBtn.setY(top);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        @Override
        public List<? extends GuiEventListener> children() { return List.of(editBox, resetBtn); }

        @Override
        public void unfocus() {
            // Dropping focus and redisplaying replaces any unparsable or out-of-range text left in
            // the box with the stored value.
            this.editBox.setFocused(false);
            updateDisplayValue();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Reset is checked first, then the field. A click elsewhere in the row drops focus and
            // reports the click as unhandled.
            if (resetBtn.visible && resetBtn.mouseClicked(mouseX, mouseY, button)) return true;
            if (this.editBox.mouseClicked(mouseX, mouseY, button)) { this.editBox.setFocused(true); return true; }
            this.unfocus(); return false;
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // These two key codes end editing the same way losing focus does, and they are
            // consumed; any other key goes to the edit box.
            if (keyCode == 257 || keyCode == 335) {
                this.editBox.setFocused(false);
                updateDisplayValue();
                return true;
            }
            return this.editBox.keyPressed(keyCode, scanCode, modifiers);
        }
        @Override
        public boolean charTyped(char codePoint, int modifiers) { return this.editBox.charTyped(codePoint, modifiers); }
    }
    /**
     * Integer counterpart of DoubleConfigEntry, with int bounds and int parsing.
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
                    // Integer.parseInt also rejects decimal text such as "5.0" and numbers beyond
                    // int range, and both turn the box 0xFF0000.
                    int i = Integer.parseInt(val);
                    if (i >= min && i <= max) {
                        // On ne met à jour que si la nouvelle valeur 'i' est différente de celle de la config
                        if (i != spec.get()) {
                            spec.set(i);
                            this.editBox.setTextColor(0xE0E0E0);
                            onChange.run();
                        }
                    } else { this.editBox.setTextColor(0xFF0000); }
                } catch (NumberFormatException e) { this.editBox.setTextColor(0xFF0000); }
            });
            this.resetBtn = new ResetButton(btn -> {
                spec.set(spec.getDefault());
                updateDisplayValue();
                onChange.run();
            });        }

        @Override
        public void updateDisplayValue() {
            if (!this.editBox.isFocused()) {
                this.editBox.setValue(String.valueOf(spec.get()));
                this.editBox.setTextColor(0xE0E0E0);
            }
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            boolean deviated = isDeviated((ModConfigSpec.ConfigValue<?>) spec);
            renderLabelWithTooltip(parentScreen, guiGraphics, name, (ModConfigSpec.ConfigValue<?>) spec, left, top, mouseX, mouseY);
            this.editBox.setX(left + width - 105);
            this.editBox.setY(top);
            this.editBox.render(guiGraphics, mouseX, mouseY, partialTick);
            // 3. Bouton Reset (à gauche du bouton Edit)
            resetBtn.visible = deviated;
            resetBtn.active = deviated;
            if (deviated) {
                resetBtn.setX(left + width - 127); // 105 + 20 (largeur) + 2 (marge) = 127
                resetBtn.setY(top);
                resetBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        @Override
        public List<? extends GuiEventListener> children() { return List.of(editBox, resetBtn); }

        @Override
        public void unfocus() {
            this.editBox.setFocused(false);
            updateDisplayValue();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (resetBtn.visible && resetBtn.mouseClicked(mouseX, mouseY, button)) return true;
            // Same order as the double row: reset first, then the field, otherwise unfocus and
            // report the click as unhandled.
            if (this.editBox.mouseClicked(mouseX, mouseY, button)) { this.editBox.setFocused(true); return true; }
            this.unfocus(); return false;
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Same key handling as the double row: the two checked codes commit by unfocusing, and
            // other keys go to the box.
            if (keyCode == 257 || keyCode == 335) {
                this.editBox.setFocused(false);
                updateDisplayValue();
                return true;
            }
            return this.editBox.keyPressed(keyCode, scanCode, modifiers);
        }
        @Override
        public boolean charTyped(char codePoint, int modifiers) { return this.editBox.charTyped(codePoint, modifiers); }

    }
}
