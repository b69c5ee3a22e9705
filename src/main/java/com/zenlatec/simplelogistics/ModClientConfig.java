/*
 * Builds the client config spec once in a static initializer, filing each boolean option under a
 * named category and wrapping it in a cached token. Each defineBoolean call defines the value on
 * the shared builder, stores its comment and icon in ModConfig.CONFIG_INFO, appends it to the
 * current category's list and queues that token's bake. When a config event for this spec arrives,
 * every queued bake copies the live value into its token, so get() reads a plain field.
 */
package com.zenlatec.simplelogistics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModClientConfig {

    /**
     * Insertion order keeps categories in the order pushCategory first saw them; each list holds
     * the specs defined while that category was pushed.
     */
    public static final Map<String, List<ModConfigSpec.ConfigValue<?>>> CATEGORY_CONFIGS = new LinkedHashMap<>();

    // ==========================================
    // --- TOKEN REGISTRY ---
    // ==========================================
    private static final List<Runnable> BAKERS = new ArrayList<>();

    // ==========================================
    // --- CONFIG BUILDER ---
    // ==========================================
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * defineBoolean must run between pushCategory and popCategory, because "General" never gets a
     * list in CATEGORY_CONFIGS and the lookup there would return null.
     */
    private static String currentCategory = "General";

    static {
        // ==========================================
        // --- RENDERING OPTIONS ---
        // ==========================================
        pushCategory("Rendering");

        RENDER_AUTOCRAFTER_RECIPES = defineBoolean("Render recipes outside Autocrafters", "render_autocrafter_recipes", true, "simplelogistics:autocrafter_1");

        RENDER_LEDS = defineBoolean("Render LED status indicators on machines", "render_leds", true, "minecraft:redstone_torch");

        RENDER_PIPE_ITEMS = defineBoolean("Render items travelling inside pipes", "render_pipe_items", true, "simplelogistics:oak_pipe");

        // The callback runs only when a later bake sees the value change, and it schedules a full
        // level-renderer refresh on the client thread so every loaded chunk is redrawn in the
        // chosen pipe style.
        LEGACY_PIPES = defineBoolean("Use legacy pipes style", "legacy_pipes", false, "simplelogistics:oak_pipe")
                .onUpdate(() -> {
                    Minecraft mc = Minecraft.getInstance();
                    mc.execute(mc.levelRenderer::allChanged);
                });

        popCategory();

        // ==========================================
        // --- UI OPTIONS ---
        // ==========================================
        pushCategory("UI");

        SHOW_CRAFTING_BUTTON = defineBoolean("Show the Player Crafting menu button in the inventory", "show_crafting_button", true, "minecraft:crafting_table");

        popCategory();

        // ==========================================
        // --- AUDIO OPTIONS ---
        // ==========================================
        pushCategory("Audio");

        PLAY_AUTOCRAFTER_SOUNDS = defineBoolean("Play ambient sounds for Autocrafters", "play_autocrafter_sounds", true, "simplelogistics:autocrafter_1");

        PLAY_DRILL_SOUNDS = defineBoolean("Play ambient sounds for Drills and Excavators", "play_drill_sounds", true, "simplelogistics:drill");

        popCategory();

        // Building must come after the last define and a balanced pop, since the builder's pushed
        // path has to be back at the root.
        SPEC = BUILDER.build();
    }

    // ==========================================
    // --- UNIFIED SETTINGS ---
    // ==========================================

    public static final CachedBoolean SHOW_CRAFTING_BUTTON;

    public static final CachedBoolean RENDER_AUTOCRAFTER_RECIPES;
    public static final CachedBoolean RENDER_LEDS;
    public static final CachedBoolean RENDER_PIPE_ITEMS;
    public static final CachedBoolean PLAY_AUTOCRAFTER_SOUNDS;
    public static final CachedBoolean PLAY_DRILL_SOUNDS;

    public static final CachedBoolean LEGACY_PIPES;

    // ==========================================
    // --- THE SPECIFICATION ---
    // ==========================================
    public static final ModConfigSpec SPEC;

    // ==========================================
    // --- HELPER METHODS ---
    // ==========================================

    private static void pushCategory(String categoryName) {
        currentCategory = categoryName;
        // putIfAbsent lets a category be pushed again later without dropping the specs already
        // listed under it.
        CATEGORY_CONFIGS.putIfAbsent(currentCategory, new ArrayList<>());
        BUILDER.push(categoryName);
    }

    private static void popCategory() {
        BUILDER.pop();
        currentCategory = "General";
    }

    private static CachedBoolean defineBoolean(String comment, String name, boolean def, String iconRes) {
        BUILDER.comment(comment);
        ModConfigSpec.BooleanValue spec = BUILDER.define(name, def);

        // --- THE UI ROUTING ---
        ModConfig.CONFIG_INFO.put(spec, new ModConfig.ConfigInfo(null, null, comment, iconRes));

        // Ties the spec to whichever category was pushed most recently.
        CATEGORY_CONFIGS.get(currentCategory).add(spec);
        CachedBoolean cached = new CachedBoolean(spec);
        // Bakes run in definition order, one per defined option.
        BAKERS.add(cached::bake);
        return cached;
    }

    // ==========================================
    // --- BAKER ---
    // ==========================================

    public static void onConfigLoad(ModConfigEvent event) {
        // Compares by identity, so load or reload events for any other config are ignored.
        if (event.getConfig().getSpec() == SPEC) {
            bakeConfig();
        }
    }

    public static void bakeConfig() {
        BAKERS.forEach(Runnable::run);
    }

    // ==========================================
    // --- CONFIG TOKENS ---
    // ==========================================

    public static class CachedBoolean {
        public final ModConfigSpec.BooleanValue spec;
        private boolean value;
        private boolean isInitialized = false;
        private Runnable onUpdateCallback;

        public CachedBoolean(ModConfigSpec.BooleanValue spec) {
            this.spec = spec;
        }

        public CachedBoolean onUpdate(Runnable callback) {
            this.onUpdateCallback = callback;
            return this;
        }

        private void bake() {
            boolean newValue = spec.get();
            // For example, a first bake reading true takes the else branch: it stores true and
            // marks the token initialized without a callback. A later bake reading false stores
            // false and fires the callback. Reading true again after that fires it once more,
            // while a repeat of the same value falls to the else branch and only re-stores it.
            if (isInitialized && this.value != newValue) {
                this.value = newValue;
                if (onUpdateCallback != null) {
                    onUpdateCallback.run();
                }
            } else {
                this.value = newValue;
                this.isInitialized = true;
            }
        }

        /**
         * Before the first bake this returns false, whatever default the spec declares.
         */
        public boolean get() { return value; }
    }
}
