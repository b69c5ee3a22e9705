/*
 * Runs the data generation entry point into a temporary directory and spot-checks some generated
 * JSON values and the presence of other files. It then requires every generated file to read the
 * same as its copy under src/main/resources. files lists the output as sorted paths relative to
 * the output root, so the same relative path resolves in both trees.
 */
package com.zenlatec.simplelogistics.core.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatec.simplelogistics.TestHost;

import net.neoforged.fml.loading.host.Main;

import org.junit.jupiter.api.Test;

/** The data run: the host fires GatherDataEvent and each provider writes its files; the shipped ones are its output. */
class DataRunTest {

    @Test
    void everyProviderWritesItsFilesAndTheShippedGeneratedFilesAreTheRunsOutput() throws Exception {
        TestHost.load();
        Path out = Files.createTempDirectory("datagen");
        // The data run writes its whole output under out.
        Main.runData(out);

        Path data = out.resolve("data/simplelogistics");
        JsonObject turret = json(data.resolve("damage_type/turret.json"));
        assertEquals("simplelogistics.turret", turret.get("message_id").getAsString());
        JsonObject addOre = json(data.resolve("neoforge/biome_modifier/add_surface_ore.json"));
        assertEquals("simplelogistics:surface_ore_placed", addOre.get("features").getAsString());
        assertEquals("simplelogistics:surface_ore", json(data.resolve("worldgen/placed_feature/surface_ore_placed.json")).get("feature").getAsString());
        assertEquals("simplelogistics:surface_ore", json(data.resolve("worldgen/configured_feature/surface_ore.json")).get("type").getAsString());
        for (String file : List.of("loot_table/blocks/sulfur_ore.json", "recipe/autocrafter_1.json", "tags/item/magazines.json")) {
            assertTrue(Files.isRegularFile(data.resolve(file)), file);
        }
        // The pipe must be listed in the vanilla axe-mineable block tag.
        assertTrue(json(out.resolve("data/minecraft/tags/block/mineable/axe.json")).toString().contains("simplelogistics:oak_pipe"));
        assertTrue(Files.isRegularFile(out.resolve("assets/simplelogistics/blockstates/oak_pipe.json")));
        assertTrue(Files.isRegularFile(out.resolve("assets/simplelogistics/models/item/sulfur.json")));

        // Each file the run writes ships in src/main/resources as the run wrote it.
        Path shipped = Path.of(System.getProperty("basedir", "../.."), "src/main/resources");
        // Only files the run wrote are compared, each read as text. A written file missing from
        // resources throws from readString.
        for (Path file : files(out)) assertEquals(Files.readString(out.resolve(file)), Files.readString(shipped.resolve(file)), file.toString());
    }

    private static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static List<Path> files(Path root) throws Exception {
        try (Stream<Path> walk = Files.walk(root)) {
            // The walk's stream is closed by the try block, and the sort gives a stable order to
            // compare in.
            return walk.filter(Files::isRegularFile).map(root::relativize).sorted().toList();
        }
    }
}
