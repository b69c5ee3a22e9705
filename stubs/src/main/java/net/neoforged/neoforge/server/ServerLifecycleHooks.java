// Stand-in for NeoForge's ServerLifecycleHooks, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class ServerLifecycleHooks {
    @Nullable
    private static MinecraftServer currentServer;

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // The host sets the server when it starts and clears it when it has stopped.
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
