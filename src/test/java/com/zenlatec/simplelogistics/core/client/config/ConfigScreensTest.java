/*
 * Drives the config screens through simulated mouse and keyboard input, starting from the config
 * screen factory. The first test edits a number, adds an excavator recipe and changes a surface
 * ore rarity. It checks that bad input is refused, that a good edit reaches the spec at once, and
 * that the baked value changes only when Done closes the screen. The second test toggles a client
 * option and checks that it is baked on Done. restoreDefaults resets and saves every value of both
 * specs after each test. The helpers find widgets on the current screen by type or label and click
 * their centres.
 */
package com.zenlatec.simplelogistics.core.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The config screens opened from the config screen factory: edits, refused entries, and saved edits reaching the baked fields. */
class ConfigScreensTest {
    /**
     * GLFW key codes for Backspace, Home and End.
     */
    private static final int BACKSPACE = 259, HOME = 268, END = 269;

    @Test
    void serverSettingsEditsAreCheckedAndReachTheBakedFieldsWhenSaved() {
        TestHost.load();
        ClientHost.openConfigScreen(null);
        click(button("Server Settings"));
        assertInstanceOf(ConfigScreen.class, screen());

        // A number outside its range or not a number is refused; a good one is set, and baked when the screen saves.
        EditBox delete = (EditBox) row(ModConfig.CATEGORY_CONFIGS, ModConfig.WRENCH_MAX_DELETE_DISTANCE.spec).children().get(0);
        click(delete);
        ClientHost.pressKey(HOME);
        // With the caret at the start, typing gives "-32" and then "-x32". Neither is accepted, so
        // the spec keeps 32.
        ClientHost.type("-");
        ClientHost.type("x");
        assertEquals(32, ModConfig.WRENCH_MAX_DELETE_DISTANCE.spec.get());
        // Two backspaces after "-x" remove both, leaving "32". End then "5" gives "325", which
        // goes into the spec at once while the baked field keeps 32 until saved.
        ClientHost.pressKey(BACKSPACE);
        ClientHost.pressKey(BACKSPACE);
        ClientHost.pressKey(END);
        ClientHost.type("5");
        assertEquals(325, ModConfig.WRENCH_MAX_DELETE_DISTANCE.spec.get());
        assertEquals(32, ModConfig.WRENCH_MAX_DELETE_DISTANCE.get());

        // The excavator list: an entry with an empty field is not added; a full one is.
        click(row(ModConfig.CATEGORY_CONFIGS, ModConfig.EXCAVATOR_BLOCKS.spec).children().get(0));
        click(button("Add Entry..."));
        assertInstanceOf(AddExcavatorEntryScreen.class, screen());
        // The fields are read once, and the same boxes stay on the screen after a refused Add.
        List<EditBox> fields = boxes();
        click(fields.get(0));
        ClientHost.type("minecraft:stone");
        click(button("Add"));
        // Only the first field was filled, so Add is refused and the screen stays.
        assertInstanceOf(AddExcavatorEntryScreen.class, screen());
        click(fields.get(1));
        ClientHost.type("minecraft:coal");
        click(fields.get(2));
        ClientHost.type("5");
        click(button("Add"));
        assertInstanceOf(ExcavatorListScreen.class, screen());
        // The entry is stored as one string of block, drop and number joined by semicolons.
        assertTrue(ModConfig.EXCAVATOR_BLOCKS.spec.get().contains("minecraft:stone;minecraft:coal;5"));
        click(button("Done"));

        // The surface ore list: a rarity of 0 leaves Save inactive; 7 is saved into the entry.
        click(row(ModConfig.CATEGORY_CONFIGS, ModConfig.SURFACE_ORE_SETTINGS.spec).children().get(0));
        SurfaceOreListScreen ores = assertInstanceOf(SurfaceOreListScreen.class, screen());
        // The index of the first entry starting with "iron;", which throws if there is none.
        int iron = ores.currentList.indexOf(ores.currentList.stream().filter(e -> e.startsWith("iron;")).findFirst().orElseThrow());
        ContainerObjectSelectionList<?> list = list();
        // Rows of this list are taken as 24 pixels high. The render frame lays out the scrolled
        // rows before the click.
        list.setScrollAmount(iron * 24.0);
        ClientHost.renderFrame();
        click(list.children().get(iron).children().get(0));
        assertInstanceOf(EditSurfaceOreEntryScreen.class, screen());
        click(boxes().get(0));
        // End and two backspaces drop the field's last two characters before the 0 is typed.
        ClientHost.pressKey(END);
        ClientHost.pressKey(BACKSPACE);
        ClientHost.pressKey(BACKSPACE);
        ClientHost.type("0");
        click(button("Save"));
        assertInstanceOf(EditSurfaceOreEntryScreen.class, screen());
        // One backspace removes the 0, so the field ends in 7.
        ClientHost.pressKey(BACKSPACE);
        ClientHost.type("7");
        click(button("Save"));
        assertInstanceOf(SurfaceOreListScreen.class, screen());
        click(button("Done"));

        // Done on the settings screen saves the edits and returns to the selection screen, and
        // only then are the baked values checked.
        click(button("Done"));
        assertInstanceOf(ConfigSelectionScreen.class, screen());
        assertEquals(325, ModConfig.WRENCH_MAX_DELETE_DISTANCE.get());
        assertEquals(Items.COAL, ModConfig.EXCAVATOR_BLOCKS.getRecipe(Blocks.STONE).drop());
        assertEquals(7, ModConfig.SURFACE_ORE_SETTINGS.getData(SurfaceOreType.IRON).rarity());
    }

    @Test
    void clientSettingsToggleIsBakedWhenSaved() {
        TestHost.load();
        ClientHost.openConfigScreen(null);
        click(button("Client Settings"));
        click(row(ModClientConfig.CATEGORY_CONFIGS, ModClientConfig.SHOW_CRAFTING_BUTTON.spec).children().get(0));
        // The click changes the spec, but the baked value still reads true until Done bakes false.
        assertTrue(ModClientConfig.SHOW_CRAFTING_BUTTON.get());
        click(button("Done"));
        assertFalse(ModClientConfig.SHOW_CRAFTING_BUTTON.get());
        click(button("Back"));
        // Back from a selection screen that was opened with a null parent leaves no screen open.
        assertNull(screen());
    }

    @AfterEach
    @SuppressWarnings("unchecked")
    void restoreDefaults() {
        // Closes any screen a test left open before the values are reset.
        ClientHost.minecraft.setScreen(null);
        for (ModConfigSpec spec : List.of(ModConfig.SPEC, ModClientConfig.SPEC)) {
            // The unchecked cast lets each value be set to its own default, whatever its type.
            spec.getValues().forEach(v -> ((ModConfigSpec.ConfigValue<Object>) v).set(v.getDefault()));
            // Saving writes the defaults out, so the next test starts from them.
            spec.save();
        }
    }

    private static Screen screen() {
        return ClientHost.minecraft.screen;
    }

    private static void click(GuiEventListener widget) {
        AbstractWidget w = (AbstractWidget) widget;
        // Clicks the widget's centre with button 0, the left button.
        ClientHost.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    private static AbstractWidget button(String label) {
        // The first widget whose label text equals label, or an AssertionError that names the
        // label.
        return screen().children().stream().filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    private static List<EditBox> boxes() {
        // The screen's edit boxes, in child order.
        return screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private static ContainerObjectSelectionList<?> list() {
        return (ContainerObjectSelectionList<?>) screen().children().stream()
                .filter(ContainerObjectSelectionList.class::isInstance).findFirst().orElseThrow();
    }

    /** The config list's row of a value (each category is a header row before its values), scrolled into view and drawn. */
    private static ContainerObjectSelectionList.Entry<?> row(Map<String, List<ModConfigSpec.ConfigValue<?>>> categories, Object spec) {
        // Each category adds a header row, then its values. For example, with categories of 3 and
        // 2 values, the second value of the second category is row 1 + 3 + 1 + 1 = 6.
        int index = 0;
        for (List<ModConfigSpec.ConfigValue<?>> values : categories.values()) {
            index++;
            if (values.contains(spec)) {
                index += values.indexOf(spec);
                break;
            }
            index += values.size();
        }
        ContainerObjectSelectionList<?> list = list();
        // Rows are taken as 25 pixels high. The frame is drawn so the scrolled row is laid out
        // before it is returned.
        list.setScrollAmount(index * 25.0);
        ClientHost.renderFrame();
        return list.children().get(index);
    }
}
