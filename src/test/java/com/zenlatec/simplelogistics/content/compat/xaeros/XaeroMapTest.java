/*
 * Drives the Xaero's World Map integration through a client. A radar owned by the local player and
 * a surface ore block two blocks east of it are placed. The map screen is opened and ten ticks are
 * run. The client-side radar list and ore cache must then hold both.
 */
package com.zenlatec.simplelogistics.content.compat.xaeros;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

import xaero.map.MapProcessor;
import xaero.map.gui.GuiMap;
import xaero.map.world.MapDimension;
import xaero.map.world.MapWorld;

class XaeroMapTest {

    @Test
    void theOpenMapDrawsItsLayersAndItsSyncClientsGetTheRadarsAndOres() {
        TestHost.load();
        // If no local player exists yet, one is made; the next line relies on that setting
        // Network.localPlayer.
        if (Network.localPlayer == null) TestHost.player("XaeroViewer");
        ServerPlayer viewer = Network.localPlayer;
        ServerLevel level = ServerHost.server.overworld();
        BlockPos radar = new BlockPos(7000, 70, 70), ore = radar.east().east();
        // The viewer stands on the radar, so its chunk and the ore's chunk are in view of the map.
        viewer.setPos(radar.getX(), radar.getY(), radar.getZ());
        level.setBlock(radar, ModBlocks.RADAR.get().defaultBlockState(), 3);
        ((OwnedBlockEntity) level.getBlockEntity(radar)).setOwner(viewer.getUUID());
        level.setBlock(ore, ModBlocks.SURFACE_ORE.get().defaultBlockState(), 3);
        ServerHost.tick();

        // Each client tick with the map open asks for the radars; each frame draws the layers and asks for the ores
        // of the chunks in view.
        Minecraft.getInstance().setScreen(new GuiMap(new MapProcessor(new MapWorld(new MapDimension(Level.OVERWORLD)))));
        for (int i = 0; i < 10; i++) ServerHost.tick();

        assertTrue(RadarMapSyncClient.currentRadars.values().stream().anyMatch(r -> r.entry.pos().pos().equals(radar)));
        // If there is no overworld entry or no entry for the ore's chunk, get returns null and the
        // test fails.
        assertFalse(XaeroOreMapSyncClient.ORE_CACHE.get(Level.OVERWORLD).get(new ChunkPos(ore)).isEmpty());
        // Clearing the screen stops the map from asking for more data during later tests.
        Minecraft.getInstance().setScreen(null);
    }
}
