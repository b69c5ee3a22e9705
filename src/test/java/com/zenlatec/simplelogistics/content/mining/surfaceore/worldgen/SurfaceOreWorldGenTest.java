/*
 * Checks surface ore world generation. The first test loads new chunks and checks the ground shape
 * and every surface ore the manager records there. The second follows the shipped data files from
 * each biome modifier to its placed feature and its configured feature, and checks that the
 * feature type is registered. The read helper loads these files from the classpath under
 * /data/simplelogistics.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreManager;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModFeatures;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class SurfaceOreWorldGenTest {

    @Test
    void newChunksGetFlatGroundAndSurfaceOrePatches() {
        TestHost.load();
        ServerLevel level = ServerHost.server.overworld();
        List<BlockPos> ores = new ArrayList<>();
        // cx 260 to 279 and cz 20 to 39 give 400 chunks, covering blocks x 4160 to 4479 and z 320
        // to 639.
        for (int cx = 260; cx < 280; cx++) {
            for (int cz = 20; cz < 40; cz++) {
                level.getChunk(cx, cz);
            }
        }
        // The manager is read only after a tick has run following chunk loading.
        ServerHost.tick();
        for (int cx = 260; cx < 280; cx++) {
            for (int cz = 20; cz < 40; cz++) {
                ores.addAll(SurfaceOreManager.get(level).getOresInChunk(new ChunkPos(cx, cz)).keySet());
            }
        }
        // Column x 4170, z 330 lies in chunk (260, 20), inside the loaded area. The surface there
        // is at y -1, as grass or ore, with stone by y -5 and air at y 0.
        assertTrue(level.getBlockState(new BlockPos(4170, -1, 330)).is(Blocks.GRASS_BLOCK) || level.getBlockState(new BlockPos(4170, -1, 330)).is(ModBlocks.SURFACE_ORE.get()));
        assertTrue(level.getBlockState(new BlockPos(4170, -5, 330)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(4170, 0, 330)).isAir());
        assertTrue(!ores.isEmpty(), "no surface ore in 400 new chunks");
        for (BlockPos pos : ores) {
            BlockState state = level.getBlockState(pos);
            assertTrue(state.is(ModBlocks.SURFACE_ORE.get()), state.toString());
            // Every recorded ore must sit on the surface layer at y -1.
            assertEquals(-1, pos.getY());
            int amount = ((SurfaceOreBlockEntity) level.getBlockEntity(pos)).getOreAmount();
            // Each ore's density property must agree with the level derived from its stored
            // amount.
            assertEquals(SurfaceOreBlock.getDensityLevelForAmount(amount), state.getValue(SurfaceOreBlock.DENSITY));
        }
    }

    @Test
    void shippedDataAddsTheRegisteredFeaturesToTheBiomes() throws Exception {
        TestHost.load();
        // Each modifier leads through a placed feature to a configured feature, and finally to a
        // feature type.
        for (String modifier : List.of("add_surface_ore", "add_nether_surface_ore", "add_sulfur_ore")) {
            JsonObject biomeModifier = read("neoforge/biome_modifier/" + modifier);
            assertEquals("neoforge:add_features", biomeModifier.get("type").getAsString());
            // The namespace is dropped from the id to turn it into a path under the mod's data
            // folder.
            String placed = biomeModifier.get("features").getAsString().replace("simplelogistics:", "");
            String configured = read("worldgen/placed_feature/" + placed).get("feature").getAsString().replace("simplelogistics:", "");
            String type = read("worldgen/configured_feature/" + configured).get("type").getAsString();
            assertTrue(BuiltInRegistries.FEATURE.containsKey(net.minecraft.resources.ResourceLocation.parse(type)), type);
        }
        // The surface_ore configured feature must name exactly the key of the registered
        // SURFACE_ORE_FEATURE.
        assertEquals(BuiltInRegistries.FEATURE.getKey(ModFeatures.SURFACE_ORE_FEATURE.get()).toString(),
                read("worldgen/configured_feature/surface_ore").get("type").getAsString());
    }

    private static JsonObject read(String path) throws Exception {
        try (var in = SurfaceOreWorldGenTest.class.getResourceAsStream("/data/simplelogistics/" + path + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        }
    }
}
