// Part of the stand-in host (stands in for a dedicated server): one overworld, players that log in, commands through
// the brigadier stand-in, and the server's lifecycle and tick events as a dedicated server fires them.
package net.neoforged.fml.loading.host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ServerHost {
    public static Server server;
    public static CommandDispatcher<CommandSourceStack> commands;

    private ServerHost() {
    }

    /** The server, with the tick count that the host's ticks advance. */
    public static final class Server extends MinecraftServer {
        Server(Path worldDir) {
            super(worldDir, ModLoader.registryAccess());
        }

        void countTick() {
            tickCount++;
        }
    }

    /** Starts the server on the world folder: levels, payload routing, commands, then the starting event. */
    public static Server start(Path worldDir) {
        server = new Server(worldDir);
        ServerLifecycleHooks.setCurrentServer(server);
        Network.install(server);
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    /** A player with this name joins the overworld at its origin. */
    public static ServerPlayer login(String name) {
        ServerLevel level = server.overworld();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.setPos(0.5, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        server.getProfileCache().add(profile);
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public static void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.disconnect();
    }

    /** One server tick: the levels tick (block entities, game time), then the tick events, then queued tasks. */
    public static void tick() {
        for (ServerLevel level : List.of(server.overworld())) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        server.runAllTasks();
        server.countTick();
    }

    /** Runs a command line as the player at operator level; gives back what the command said, or its error. */
    public static List<String> runCommand(ServerPlayer player, String line) {
        List<String> output = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(player, server, player.serverLevel(), 4, c -> output.add(c.getString()));
        try {
            commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            output.add(e.getMessage());
        } catch (RuntimeException e) {
            output.add("An unexpected error occurred trying to execute that command: " + e);
        }
        return output;
    }

    public static void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) logout(player);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
