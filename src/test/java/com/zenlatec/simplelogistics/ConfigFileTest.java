/*
 * Works on the real config files in the run folder, which the test host writes when it loads the
 * mod. The test edits them in place, and its finally block always restores the original text and
 * reloads, so any later test in the same JVM sees the defaults.
 */
package com.zenlatec.simplelogistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.host.ModLoader;

import org.junit.jupiter.api.Test;

/** The COMMON and CLIENT configs: read from the run folder's files, written with defaults, baked, re-baked on reload. */
class ConfigFileTest {
    /**
     * A relative path, so it resolves against the working directory, the same folder TestHost.load
     * hands to ModLoader.
     */
    private static final Path COMMON = Path.of("config/simplelogistics-common.toml");

    @Test
    void bothFilesHoldTheDefaultsAndAChangedFileReachesTheBakedFieldsOnReload() throws Exception {
        TestHost.load();
        String original = Files.readString(COMMON);
        assertTrue(original.contains("wrench_max_place_distance = 128"), original);
        assertTrue(Files.readString(Path.of("config/simplelogistics-client.toml")).contains("show_crafting_button = true"));
        // The baked field must match the file before anything is edited, or the later check for 64
        // would prove nothing.
        assertEquals(128, ModConfig.WRENCH_MAX_PLACE_DISTANCE.get());
        assertTrue(ModClientConfig.SHOW_CRAFTING_BUTTON.get());
        try {
            Files.writeString(COMMON, original.replace("wrench_max_place_distance = 128", "wrench_max_place_distance = 64"));
            // Writing the file alone changes nothing; the reload reads it again and bakes the
            // field from the new text.
            ModLoader.reloadConfig(common());
            assertEquals(64, ModConfig.WRENCH_MAX_PLACE_DISTANCE.get());

            // A value out of its range, or a line taken out, gets its default back, in the file too.
            Files.writeString(COMMON, original.replace("wrench_max_place_distance = 128", "wrench_max_place_distance = 0")
                    .replace("wrench_max_delete_distance = 32", ""));
            ModLoader.reloadConfig(common());
            // With 0 rejected, the field falls back to the default 128, not the previous 64.
            assertEquals(128, ModConfig.WRENCH_MAX_PLACE_DISTANCE.get());
            assertTrue(Files.readString(COMMON).contains("wrench_max_delete_distance = 32"));
        } finally {
            Files.writeString(COMMON, original);
            ModLoader.reloadConfig(common());
        }
    }

    private static net.neoforged.fml.config.ModConfig common() {
        // Picks the COMMON config by its spec, since ModLoader.CONFIGS also holds the client
        // config; orElseThrow fails the test if it was never registered.
        return ModLoader.CONFIGS.stream().filter(c -> c.getSpec() == ModConfig.SPEC).findFirst().orElseThrow();
    }
}
