package com.zenlatec.simplelogistics;

import java.nio.file.Path;

import net.neoforged.fml.loading.host.ModLoader;

/** Loads the mod once per test JVM through the stand-in host, as the start command does. */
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
        loaded = true;
    }
}
