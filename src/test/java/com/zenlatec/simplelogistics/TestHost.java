package com.zenlatec.simplelogistics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.host.ModLoader;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads the mod once per test JVM, as the start command does, and keeps a server running: a test that stopped
 * the server (to restart one of its own) leaves the next test a new one on the shared world.
 */
public final class TestHost {
    private static boolean loaded;

    private TestHost() {
    }

    public static synchronized void load() {
        if (!loaded) {
            try {
                ModLoader.load(Path.of("."));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            loaded = true;
        }
        if (ServerLifecycleHooks.getCurrentServer() == null) ServerHost.start(freshWorld("world"));
    }

    /** A new, empty world folder, so saved data from an earlier run of the tests is not read back. */
    public static Path freshWorld(String name) {
        try {
            return Files.createTempDirectory(Path.of("."), name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The online player of that name, logged in on first use. */
    public static ServerPlayer player(String name) {
        load();
        ServerPlayer player = ServerHost.server.getPlayerList().getPlayerByName(name);
        return player != null ? player : ServerHost.login(name);
    }
}
