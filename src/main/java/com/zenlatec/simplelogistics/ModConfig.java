/*
 * Builds this mod's NeoForge config spec in a static initializer and keeps fast, typed copies of
 * its values. Each define helper adds a value to the shared builder, records its range, comment
 * and icon id under the current category in CATEGORY_CONFIGS and CONFIG_INFO, and wraps it in a
 * cached holder whose bake method is queued in BAKERS. When a load or reload event for SPEC
 * arrives, onConfigLoad runs every baker so that get() returns the new values, then reapplies
 * radar chunk limits on the server thread. The two list settings parse semicolon-separated strings
 * into lookup maps, drop bad entries, add missing defaults and write the corrected list back to
 * the config.
 */
package com.zenlatec.simplelogistics;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.content.radar.RadarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ModConfig {

    /**
     * Category name to the values defined under it, in definition order; the LinkedHashMap keeps
     * categories in the order they were first pushed. These collections and BUILDER must stay
     * declared above the static block, because static initializers run in textual order and the
     * block uses them.
     */
    public static final Map<String, List<ModConfigSpec.ConfigValue<?>>> CATEGORY_CONFIGS = new LinkedHashMap<>();
    /**
     * Per-value metadata keyed by the spec object itself, so a caller holding a ConfigValue from
     * CATEGORY_CONFIGS can look up its range, comment and icon id.
     */
    public static final Map<ModConfigSpec.ConfigValue<?>, ConfigInfo> CONFIG_INFO = new LinkedHashMap<>();
    /**
     * Refresh callbacks, run in registration order by bakeConfig. Define helpers and the
     * list-cache constructors append to it.
     */
    private static final List<Runnable> BAKERS = new ArrayList<>();

    /**
     * Assigned only at the end of the static block, after every value is defined; onConfigLoad
     * matches incoming events against it by identity.
     */
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Category that register files new values under. Only names passed to pushCategory have a list
     * in CATEGORY_CONFIGS.
     */
    private static String currentCategory = "General";

    /**
     * Cached holders start at 0, 0.0 or false and only hold real config values after the first
     * bakeConfig run.
     */
    public static final CachedInt EXTRACTOR_TRANSFER_INTERVAL;
    public static final CachedInt EXTRACTOR_VALIDATION_INTERVAL;
    public static final CachedInt INVENTORY_POLLING_RATE;
    public static final CachedBoolean GENERATE_SURFACE_ORES;
    public static final CachedDouble SURFACE_ORE_FREQUENCY;
    public static final CachedDouble SURFACE_ORE_RICHNESS;
    public static final CachedInt WRENCH_MAX_DELETE_DISTANCE;
    public static final CachedInt WRENCH_MAX_PLACE_DISTANCE;
    public static final CachedInt MAX_RADAR_LOADED_CHUNKS_PER_PLAYER;
    public static final CachedInt EXCAVATOR_REQUIRED_BLOCKS;
    public static final CachedDouble DRILL_SPEED_MULTIPLIER;

    public static final CachedDouble OAK_PIPE_SPEED;
    public static final CachedDouble COPPER_PIPE_SPEED;
    public static final CachedDouble IRON_PIPE_SPEED;
    public static final CachedDouble GOLDEN_PIPE_SPEED;
    public static final CachedDouble DIAMOND_PIPE_SPEED;

    /**
     * Both list caches start as empty maps until baked: getRecipe returns null and getData falls
     * back to enum defaults.
     */
    public static final CachedExcavatorList EXCAVATOR_BLOCKS;
    public static final CachedSurfaceOreList SURFACE_ORE_SETTINGS;

    static {
        pushCategory("Logistics");

        EXTRACTOR_TRANSFER_INTERVAL = defineInt(
                "The delay (in ticks) between successive item extractions by extractor pipes.", "extractor_transfer_interval", 8, 1, Integer.MAX_VALUE, "minecraft:hopper");

        // --- Excavator ---
        EXCAVATOR_REQUIRED_BLOCKS = defineInt(
                "The amount of contiguous blocks required to form a valid deposit for the Excavator.", "excavator_required_blocks", 256, 1, Integer.MAX_VALUE, "simplelogistics:excavator");

        // Each entry is block_id;drop_id;seconds, turned into ticks at 20 per second when baked,
        // so 20.0 becomes 400 ticks. It is a mutable ArrayList so the Create entries can be
        // appended below.
        List<String> defaultExcavatorBlocks = new ArrayList<>(List.of(
                // Soft
                "minecraft:dirt;minecraft:dirt;20.0",
                "minecraft:grass_block;minecraft:dirt;20.0",
                "minecraft:moss_block;minecraft:moss_block;10.0",
                "minecraft:sand;minecraft:sand;20.0",
                "minecraft:red_sand;minecraft:red_sand;20.0",
                "minecraft:gravel;minecraft:gravel;20.0",
                "minecraft:sandstone;minecraft:sandstone;25.0",
                "minecraft:red_sandstone;minecraft:red_sandstone;25.0",
                "minecraft:mud;minecraft:mud;15.0",
                "minecraft:clay;minecraft:clay;20.0",
                "minecraft:coarse_dirt;minecraft:coarse_dirt;20.0",
                "minecraft:podzol;minecraft:dirt;20.0",
                "minecraft:mycelium;minecraft:dirt;20.0",
                "minecraft:rooted_dirt;minecraft:rooted_dirt;20.0",
                // Stone
                "minecraft:stone;minecraft:cobblestone;30.0",
                "minecraft:cobblestone;minecraft:cobblestone;30.0",
                "minecraft:diorite;minecraft:diorite;40.0",
                "minecraft:granite;minecraft:granite;40.0",
                "minecraft:andesite;minecraft:andesite;40.0",
                "minecraft:calcite;minecraft:calcite;25.0",
                "minecraft:tuff;minecraft:tuff;50.0",
                "minecraft:dripstone_block;minecraft:dripstone_block;30.0",
                "minecraft:deepslate;minecraft:cobbled_deepslate;40.0",
                "minecraft:cobbled_deepslate;minecraft:cobbled_deepslate;40.0",
                // Frozen
                "minecraft:snow_block;minecraft:snow_block;10.0",
                "minecraft:ice;minecraft:ice;20.0",
                "minecraft:packed_ice;minecraft:packed_ice;20.0",
                "minecraft:blue_ice;minecraft:blue_ice;30.0",
                // Nether/End
                "minecraft:obsidian;minecraft:obsidian;120.0",
                "minecraft:netherrack;minecraft:netherrack;15.0",
                "minecraft:magma_block;minecraft:magma_block;60.0",
                "minecraft:basalt;minecraft:basalt;30.0",
                "minecraft:blackstone;minecraft:blackstone;30.0",
                "minecraft:soul_sand;minecraft:soul_sand;20.0",
                "minecraft:soul_soil;minecraft:soul_soil;20.0",
                "minecraft:end_stone;minecraft:end_stone;50.0",
                // Decorative
                "minecraft:terracotta;minecraft:terracotta;30.0",
                "minecraft:white_terracotta;minecraft:white_terracotta;30.0",
                "minecraft:orange_terracotta;minecraft:orange_terracotta;30.0",
                "minecraft:magenta_terracotta;minecraft:magenta_terracotta;30.0",
                "minecraft:light_blue_terracotta;minecraft:light_blue_terracotta;30.0",
                "minecraft:yellow_terracotta;minecraft:yellow_terracotta;30.0",
                "minecraft:lime_terracotta;minecraft:lime_terracotta;30.0",
                "minecraft:pink_terracotta;minecraft:pink_terracotta;30.0",
                "minecraft:gray_terracotta;minecraft:gray_terracotta;30.0",
                "minecraft:light_gray_terracotta;minecraft:light_gray_terracotta;30.0",
                "minecraft:cyan_terracotta;minecraft:cyan_terracotta;30.0",
                "minecraft:purple_terracotta;minecraft:purple_terracotta;30.0",
                "minecraft:blue_terracotta;minecraft:blue_terracotta;30.0",
                "minecraft:brown_terracotta;minecraft:brown_terracotta;30.0",
                "minecraft:green_terracotta;minecraft:green_terracotta;30.0",
                "minecraft:red_terracotta;minecraft:red_terracotta;30.0",
                "minecraft:black_terracotta;minecraft:black_terracotta;30.0"
        ));

        // Inject Create mod blocks
        if (ModList.get().isLoaded("create")) {
            // Only added to the defaults when Create is loaded at the moment the spec is built;
            // bake separately re-adds these same entries to existing configs that lack them.
            defaultExcavatorBlocks.addAll(List.of(
                    "create:crimsite;create:crimsite;60.0",
                    "create:asurine;create:asurine;60.0",
                    "create:ochrum;create:ochrum;60.0",
                    "create:veridium;create:crimsite;60.0"
            ));
        }

        // Use the custom CachedExcavatorList to parse the "block;item;seconds" string format
        BUILDER.comment("List of blocks the Excavator can mine.");
        // The validator accepts any String and the supplier gives the value for newly added list
        // elements; the real parsing and pruning happen in CachedExcavatorList.bake.
        ModConfigSpec.ConfigValue<List<? extends String>> excavatorListSpec = BUILDER.defineListAllowEmpty("excavator_blocks", defaultExcavatorBlocks, () -> "minecraft:dirt;minecraft:dirt;60.0", obj -> obj instanceof String);
        // The list cache adds its own baker in its constructor, since it is not created through a
        // define helper.
        EXCAVATOR_BLOCKS = new CachedExcavatorList(excavatorListSpec);
        // Null min and max because a list has no numeric range; this format text goes only into
        // CONFIG_INFO, while the builder comment above is what is written to the config file.
        register(excavatorListSpec, null, null, "Format: block_id;drop_id;seconds. Example: minecraft:stone;minecraft:cobblestone;60.0", "simplelogistics:excavator");

        // The lower bound of 0.01 keeps the multiplier above zero.
        DRILL_SPEED_MULTIPLIER = defineDouble("Global multiplier for Drill extraction speed.", "drill_speed_multiplier", 1.0, 0.01, Double.MAX_VALUE, "simplelogistics:drill");

        // Pipe speeds share a 0.1 minimum so no pipe tier can be set to zero or negative speed.
        OAK_PIPE_SPEED = defineDouble("Base item movement speed inside Oak Pipes.", "oak_pipe_speed", 10.0, 0.1, Double.MAX_VALUE, "simplelogistics:oak_pipe");
        COPPER_PIPE_SPEED = defineDouble("Base item movement speed inside Copper Pipes.", "copper_pipe_speed", 25.0, 0.1, Double.MAX_VALUE, "simplelogistics:copper_pipe");
        IRON_PIPE_SPEED = defineDouble("Base item movement speed inside Iron Pipes.", "iron_pipe_speed", 40.0, 0.1, Double.MAX_VALUE, "simplelogistics:iron_pipe");
        GOLDEN_PIPE_SPEED = defineDouble("Base item movement speed inside Golden Pipes.", "golden_pipe_speed", 60.0, 0.1, Double.MAX_VALUE, "simplelogistics:golden_pipe");
        DIAMOND_PIPE_SPEED = defineDouble("Base item movement speed inside Diamond Pipes.", "diamond_pipe_speed", 100.0, 0.1, Double.MAX_VALUE, "simplelogistics:diamond_pipe");

        popCategory();

        pushCategory("Items");
        // Both wrench distances share the same icon id and a minimum of 1.
        WRENCH_MAX_PLACE_DISTANCE = defineInt("The maximum distance allowed when placing pipes automatically with the Pipe Wrench.", "wrench_max_place_distance", 128, 1, Integer.MAX_VALUE, "simplelogistics:pipe_wrench");
        WRENCH_MAX_DELETE_DISTANCE = defineInt("The maximum distance allowed when deleting pipes with the Pipe Wrench.", "wrench_max_delete_distance", 32, 1, Integer.MAX_VALUE, "simplelogistics:pipe_wrench");
        popCategory();

        pushCategory("World Generation");
        GENERATE_SURFACE_ORES = defineBoolean("If true, surface ores will generate in the overworld. Set to false to disable them completely.", "generate_surface_ores", true, "simplelogistics:surface_ore");
        // Unlike the drill multiplier, frequency and richness allow 0.0.
        SURFACE_ORE_FREQUENCY = defineDouble("Global multiplier for surface ore frequency. Very high values may cause instability or crashes.", "surface_ore_frequency", 1.0, 0.0, Double.MAX_VALUE, "simplelogistics:surface_ore");
        SURFACE_ORE_RICHNESS = defineDouble("Global multiplier for surface ore richness. Very high values may cause instability or crashes.", "surface_ore_richness", 1.0, 0.0, Double.MAX_VALUE, "simplelogistics:surface_ore");

        // Defaults come from the enum, one ore_id;rarity;richness;seconds string per type whose
        // isAvailable is true, so unavailable types never appear in a fresh config.
        List<String> defaultOreSettings = new ArrayList<>();
        for (SurfaceOreType type : SurfaceOreType.values()) {
            if (type.isAvailable()) {
                defaultOreSettings.add(type.getId() + ";" + type.getDefaultRarity() + ";" + type.getDefaultRichness() + ";" + type.getDefaultTime());
            }
        }

        BUILDER.comment("List of specific settings per Surface Ore type.");
        // As with the excavator list, any String passes the spec validator;
        // CachedSurfaceOreList.bake does the parsing.
        ModConfigSpec.ConfigValue<List<? extends String>> surfaceOresSpec = BUILDER.defineListAllowEmpty("surface_ore_settings", defaultOreSettings, () -> "iron;30;500;60.0", obj -> obj instanceof String);
        SURFACE_ORE_SETTINGS = new CachedSurfaceOreList(surfaceOresSpec);
        register(surfaceOresSpec, null, null, "Format: ore_id;rarity;richness;mining_time_seconds. Example: iron;30;500;60.0", "simplelogistics:drill");

        popCategory();

        pushCategory("Performance");

        INVENTORY_POLLING_RATE = defineInt(
                "The interval (in ticks) at which the system checks attached containers for inventory changes to trigger re-validation.", "inventory_polling_rate", 5, 1, Integer.MAX_VALUE, "minecraft:chest");

        EXTRACTOR_VALIDATION_INTERVAL = defineInt(
                "The frequency (in ticks) at which extractor pipes scan the network for pending destination validations.", "extractor_validation_interval", 10, 1, Integer.MAX_VALUE, "minecraft:comparator");

        // The minimum is -1 rather than 1 so the -1 unlimited setting stays in range.
        MAX_RADAR_LOADED_CHUNKS_PER_PLAYER = defineInt("Maximum number of chunks a single player can load using radars. Set to -1 for unlimited.", "max_radar_loaded_chunks_per_player", -1, -1, Integer.MAX_VALUE, "simplelogistics:radar");

        popCategory();

        // Must come after every define and popCategory call, since values added after build would
        // not be part of SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * putIfAbsent lets a category be pushed again without losing the values already listed under
     * it; BUILDER.push also nests the config path under this name.
     */
    private static void pushCategory(String categoryName) {
        currentCategory = categoryName;
        CATEGORY_CONFIGS.putIfAbsent(currentCategory, new ArrayList<>());
        BUILDER.push(categoryName);
    }

    /**
     * Resets to General, which has no list in CATEGORY_CONFIGS, so register is only usable between
     * a pushCategory and its popCategory.
     */
    private static void popCategory() {
        BUILDER.pop();
        currentCategory = "General";
    }

    /**
     * Records metadata and appends the value to the current category's list, which
     * CATEGORY_CONFIGS.get requires to exist.
     */
    private static <T extends ModConfigSpec.ConfigValue<?>> void register(T spec, Number min, Number max, String comment, String iconRes) {
        CONFIG_INFO.put(spec, new ConfigInfo(min, max, comment, iconRes));
        CATEGORY_CONFIGS.get(currentCategory).add(spec);
    }

    /**
     * Each define helper sets the builder comment just before defining, because the builder
     * attaches a pending comment to the next value it defines.
     */
    private static CachedBoolean defineBoolean(String comment, String name, boolean def, String iconRes) {
        BUILDER.comment(comment);
        ModConfigSpec.BooleanValue spec = BUILDER.define(name, def);
        register(spec, null, null, comment, iconRes);
        CachedBoolean cached = new CachedBoolean(spec);
        BAKERS.add(cached::bake);
        return cached;
    }

    /**
     * The same min and max go both to defineInRange and into ConfigInfo, so the stored range
     * always matches what the spec enforces.
     */
    private static CachedDouble defineDouble(String comment, String name, double def, double min, double max, String iconRes) {
        BUILDER.comment(comment);
        ModConfigSpec.DoubleValue spec = BUILDER.defineInRange(name, def, min, max);
        register(spec, min, max, comment, iconRes);
        CachedDouble cached = new CachedDouble(spec);
        BAKERS.add(cached::bake);
        return cached;
    }

    /**
     * Returns a holder whose get is cheap; the spec is read only when its queued baker runs.
     */
    private static CachedInt defineInt(String comment, String name, int def, int min, int max, String iconRes) {
        BUILDER.comment(comment);
        ModConfigSpec.IntValue spec = BUILDER.defineInRange(name, def, min, max);
        register(spec, min, max, comment, iconRes);
        CachedInt cached = new CachedInt(spec);
        BAKERS.add(cached::bake);
        return cached;
    }

    /**
     * Config events can carry other specs, so only events for SPEC trigger baking. Baking runs
     * first so the radar step below reads the new MAX_RADAR_LOADED_CHUNKS_PER_PLAYER value.
     */
    public static void onConfigLoad(final ModConfigEvent event) {
        if (event.getConfig().getSpec() == SPEC) {
            bakeConfig();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // No current server means baking is the only step; otherwise the radar work is queued
            // with server.execute to run on the server thread.
            if (server != null) {
                // Re-apply the radar chunk limits on the server thread
                server.execute(() -> {
                    // Radar state is taken from the overworld, then limits are enforced for all
                    // players at once.
                    RadarManager manager = RadarManager.get(server.overworld());
                    manager.enforceAllPlayerLimits(server);
                });
            }
        }
    }

    /**
     * Runs every baker in the order it was queued, which matches definition order within the
     * static block.
     */
    public static void bakeConfig() {
        BAKERS.forEach(Runnable::run);
    }

    /**
     * Range bounds are Number so one record covers int and double values; both are null for
     * booleans and lists.
     */
    public record ConfigInfo(Number min, Number max, String comment, String iconRes) {}
    /**
     * bake is private but still reachable from ModConfig through the cached::bake method
     * reference, which is how BAKERS refreshes it.
     */
    public static class CachedInt { public final ModConfigSpec.IntValue spec; private int value; public CachedInt(ModConfigSpec.IntValue spec) { this.spec = spec; } private void bake() { this.value = spec.get(); } public int get() { return value; } }
    public static class CachedDouble { public final ModConfigSpec.DoubleValue spec; private double value; public CachedDouble(ModConfigSpec.DoubleValue spec) { this.spec = spec; } private void bake() { this.value = spec.get(); } public double get() { return value; } }
    public static class CachedBoolean { public final ModConfigSpec.BooleanValue spec; private boolean value; public CachedBoolean(ModConfigSpec.BooleanValue spec) { this.spec = spec; } private void bake() { this.value = spec.get(); } public boolean get() { return value; } }

    /**
     * Drop item and mining time already converted from seconds to ticks.
     */
    public record ExcavatorData(Item drop, int ticks) {}

    public static class CachedExcavatorList {
        public final ModConfigSpec.ConfigValue<List<? extends String>> spec;
        /**
         * volatile, and bake builds a new map and swaps the reference, so readers see either the
         * old or the new complete map, never a half-built one.
         */
        private volatile Map<Block, ExcavatorData> cache = new HashMap<>();

        public CachedExcavatorList(ModConfigSpec.ConfigValue<List<? extends String>> spec) {
            this.spec = spec;
            BAKERS.add(this::bake);
        }

        /**
         * Rebuilds the lookup from the config list, keeping only usable entries, then writes the
         * list back if anything was dropped or added.
         */
        private void bake() {
            Map<Block, ExcavatorData> cache = new HashMap<>();
            // Copied so the spec's own list is not touched while validEntries is being built.
            List<String> currentConfigList = new ArrayList<>(spec.get());
            List<String> validEntries = new ArrayList<>();
            boolean configNeedsUpdate = false;

            // 1. Parse existing config entries
            for (String entry : currentConfigList) {
                // Entries with more or fewer than three fields, such as
                // "minecraft:dirt;minecraft:dirt", are dropped silently.
                String[] parts = entry.split(";");
                if (parts.length == 3) {
                    try {
                        // Parsing a bad id or number throws, which the catch below turns into
                        // removal of the entry.
                        ResourceLocation blockLoc = ResourceLocation.parse(parts[0].trim());
                        ResourceLocation itemLoc = ResourceLocation.parse(parts[1].trim());
                        double seconds = Double.parseDouble(parts[2].trim());

                        // Both ids must already exist in the registries; otherwise the entry is
                        // logged and removed.
                        if (BuiltInRegistries.BLOCK.containsKey(blockLoc) && BuiltInRegistries.ITEM.containsKey(itemLoc)) {
                            validEntries.add(entry);
                            // Seconds become ticks by truncation, so 12.5 gives 250 and 0.04 gives
                            // 0. A later entry for the same block replaces the earlier one in the
                            // map, although both strings stay in validEntries.
                            cache.put(BuiltInRegistries.BLOCK.get(blockLoc), new ExcavatorData(BuiltInRegistries.ITEM.get(itemLoc), (int)(seconds * 20.0)));
                        } else {
                            SimpleLogistics.LOGGER.warn("Removing invalid Excavator entry from config: {}", entry);
                            configNeedsUpdate = true;
                        }
                    } catch (Exception e) {
                        SimpleLogistics.LOGGER.error("Removing malformed Excavator recipe entry: {}", entry, e);
                        configNeedsUpdate = true;
                    }
                } else {
                    configNeedsUpdate = true;
                }
            }

            // 2. Auto-Inject Create Defaults if missing
            if (ModList.get().isLoaded("create")) {
                // Same strings as the Create defaults in the static block, so configs written
                // before Create was installed gain them on the next bake.
                List<String> createDefaults = List.of(
                        "create:crimsite;create:crimsite;60.0",
                        "create:asurine;create:asurine;60.0",
                        "create:ochrum;create:ochrum;60.0",
                        "create:veridium;create:crimsite;60.0"
                );

                for (String defaultEntry : createDefaults) {
                    // Exact string match only; a user entry for the same block with a different
                    // time is not equal, but the cache check below still skips it.
                    if (!validEntries.contains(defaultEntry)) {
                        try {
                            String[] parts = defaultEntry.split(";");
                            ResourceLocation blockLoc = ResourceLocation.parse(parts[0]);
                            ResourceLocation itemLoc = ResourceLocation.parse(parts[1]);

                            // Skip blocks the user already configured
                            if (BuiltInRegistries.BLOCK.containsKey(blockLoc) && BuiltInRegistries.ITEM.containsKey(itemLoc)
                                    && !cache.containsKey(BuiltInRegistries.BLOCK.get(blockLoc))) {
                                validEntries.add(defaultEntry);
                                // Parts are not trimmed here because these default strings contain
                                // no spaces.
                                cache.put(BuiltInRegistries.BLOCK.get(blockLoc), new ExcavatorData(BuiltInRegistries.ITEM.get(itemLoc), (int)(Double.parseDouble(parts[2]) * 20.0)));
                                configNeedsUpdate = true;
                                SimpleLogistics.LOGGER.info("Auto-added missing Create entry to Excavator config: {}", defaultEntry);
                            }
                        } catch (Exception e) {
                            SimpleLogistics.LOGGER.error("Failed to auto-add Create entry: {}", defaultEntry, e);
                        }
                    }
                }
            }

            // The new map is published before the write-back, so lookups work even if set triggers
            // further config handling.
            this.cache = cache;

            if (configNeedsUpdate) {
                // Writes the pruned and extended list back only when something changed; kept
                // entries retain their original text, whitespace included.
                spec.set(validEntries);
            }
        }

        /**
         * Returns null for any block with no valid entry.
         */
        public ExcavatorData getRecipe(Block block) { return cache.get(block); }
    }

    /**
     * Rarity and richness as written, time already converted to ticks.
     */
    public record OreConfigData(int rarity, int richness, int ticks) {}

    public static class CachedSurfaceOreList {
        public final ModConfigSpec.ConfigValue<List<? extends String>> spec;
        /**
         * Swapped whole in bake, like the excavator cache.
         */
        private volatile Map<SurfaceOreType, OreConfigData> cache = new HashMap<>();

        public CachedSurfaceOreList(ModConfigSpec.ConfigValue<List<? extends String>> spec) {
            this.spec = spec;
            BAKERS.add(this::bake);
        }

        /**
         * Same approach as the excavator bake but with four fields, and every available ore type
         * is guaranteed an entry afterwards.
         */
        private void bake() {
            Map<SurfaceOreType, OreConfigData> cache = new HashMap<>();
            List<String> currentConfigList = new ArrayList<>(spec.get());
            List<String> validEntries = new ArrayList<>();
            boolean configNeedsUpdate = false;

            for (String entry : currentConfigList) {
                String[] parts = entry.split(";");
                if (parts.length == 4) {
                    try {
                        String id = parts[0].trim();
                        // Any exception from fromId or the number parsing is caught below and
                        // removes the entry.
                        SurfaceOreType type = SurfaceOreType.fromId(id);
                        // Entries for ore types that are not available are removed from the config
                        // without a log message.
                        if (type.isAvailable()) {
                            int rarity = Integer.parseInt(parts[1].trim());
                            int richness = Integer.parseInt(parts[2].trim());
                            double seconds = Double.parseDouble(parts[3].trim());
                            validEntries.add(entry);
                            cache.put(type, new OreConfigData(rarity, richness, (int)(seconds * 20.0)));
                        } else {
                            configNeedsUpdate = true;
                        }
                    } catch (Exception e) {
                        SimpleLogistics.LOGGER.error("Removing malformed Surface Ore entry: {}", entry, e);
                        configNeedsUpdate = true;
                    }
                } else  {
                    configNeedsUpdate = true;
                }
            }

            // Fills in each available type the config lacks, using its defaults, so after bake the
            // cache has a key for every available type.
            for (SurfaceOreType type : SurfaceOreType.values()) {
                if (type.isAvailable() && !cache.containsKey(type)) {
                    int defRarity = type.getDefaultRarity();
                    int defRichness = type.getDefaultRichness();
                    double defSecs = type.getDefaultTime();
                    // Built in the same id;rarity;richness;seconds format as the defaults in the
                    // static block, so the written-back entry parses the same way next time.
                    String entry = type.getId() + ";" + defRarity + ";" + defRichness + ";" + defSecs;
                    validEntries.add(entry);
                    cache.put(type, new OreConfigData(defRarity, defRichness, (int)(defSecs * 20.0)));
                    configNeedsUpdate = true;
                    SimpleLogistics.LOGGER.info("Auto-added missing Ore entry to config: {}", entry);
                }
            }

            this.cache = cache;

            if (configNeedsUpdate) {
                // Covers drops, malformed entries and auto-added defaults alike.
                spec.set(validEntries);
            }
        }

        /**
         * Falls back to the enum defaults for types absent from the cache, converting time the
         * same way: a default of 60.0 seconds gives 1200 ticks.
         */
        public OreConfigData getData(SurfaceOreType type) {
            return cache.getOrDefault(type, new OreConfigData(type.getDefaultRarity(), type.getDefaultRichness(), (int)(type.getDefaultTime() * 20.0)));
        }
    }
}
