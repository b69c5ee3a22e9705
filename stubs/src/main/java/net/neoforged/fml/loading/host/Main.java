// Part of the stand-in host: the start command's entry point. Loads the mod as the loader would, prints what it
// registered, starts the server with one player, and runs each line typed on standard input as a command of that
// player, with a second of ticks after each, printing what comes back; "stop" stops the server.
package net.neoforged.fml.loading.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private static final int TICKS_PER_LINE = 20;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path run = Path.of(System.getProperty("host.run", "run"));
        ModLoader.load(run);
        String modId = ModLoader.container.getModId();
        print("blocks", BuiltInRegistries.BLOCK, modId);
        print("items", BuiltInRegistries.ITEM, modId);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE, modId);
        print("menus", BuiltInRegistries.MENU, modId);
        for (String direction : new String[] {"serverbound", "clientbound"}) {
            var names = ModLoader.PAYLOADS.stream().filter(p -> p.toServer() == direction.equals("serverbound"))
                    .map(p -> p.type().id().getPath()).toList();
            System.out.println(names.size() + " " + direction + " payloads: " + String.join(", ", names));
        }

        ServerHost.start(run.resolve("world"));
        ServerPlayer player = ServerHost.login(System.getProperty("host.player", "Dev"));
        System.out.println("Server started; " + player.getGameProfile().getName() + " joined. Type commands, or stop.");
        int seen = tick(player, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            ServerHost.runCommand(player, line.trim()).forEach(System.out::println);
            seen = tick(player, seen);
        }
        ServerHost.stop();
        System.out.println("Server stopped.");
    }

    /** Ticks the server for a second and prints the messages the player got since the last call, and a new screen. */
    private static int tick(ServerPlayer player, int seen) {
        Object screen = ClientHost.minecraft == null ? null : ClientHost.minecraft.screen;
        for (int i = 0; i < TICKS_PER_LINE; i++) ServerHost.tick();
        if (ClientHost.minecraft != null && ClientHost.minecraft.screen != screen) {
            System.out.println("[screen] " + (ClientHost.minecraft.screen == null ? "closed" : ClientHost.minecraft.screen.getClass().getSimpleName()));
        }
        var messages = player.getReceivedMessages();
        for (int i = seen; i < messages.size(); i++) System.out.println("[to " + player.getGameProfile().getName() + "] " + messages.get(i).getString());
        return messages.size();
    }

    private static void print(String what, Registry<?> registry, String modId) {
        var ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).toList();
        System.out.println(ids.size() + " " + what + ": " + String.join(", ", ids));
    }
}
