package com.zenlatec.simplelogistics;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.host.ModLoader;
import net.neoforged.fml.loading.host.ServerHost;

/** Loads the mod and starts the stand-in server once per test JVM, as the start command does. */
public final class TestHost {
    private static boolean loaded;

    private TestHost() {
    }

    public static synchronized void load() {
        if (loaded) return;
        try {
            ModLoader.load(Path.of("."));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ServerHost.start(Path.of("world"));
        loaded = true;
    }

    /** The online player of that name, logged in on first use. */
    public static ServerPlayer player(String name) {
        load();
        ServerPlayer player = ServerHost.server.getPlayerList().getPlayerByName(name);
        return player != null ? player : ServerHost.login(name);
    }
}
