// Part of the stand-in host: the start command's entry point. Loads the mod as the loader would, prints what it
// registered, starts the server with one player, and runs each line typed on standard input as a command of that
// player, with a second of ticks after each, printing what comes back; "stop" stops the server. With -Dhost.data=<dir>
// it is the data run instead: it fires GatherDataEvent and the providers write their files under that folder.
package net.neoforged.fml.loading.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Registry;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class Main {
    private static final int TICKS_PER_LINE = 20;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path run = Path.of(System.getProperty("host.run", "run"));
        ModLoader.load(run);
        String data = System.getProperty("host.data", "");
        if (!data.isEmpty()) {
            runData(Path.of(data));
            System.out.println("Data written to " + data);
            return;
        }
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

    /** The data run of the loaded mod: the host fires GatherDataEvent (server and client data) and runs the providers it collected. */
    public static void runData(Path output) {
        DataGenerator generator = new DataGenerator(output);
        ModLoader.modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(), CompletableFuture.completedFuture(dataLookup()), true, true));
        generator.run();
    }

    /**
     * The registries a data run looks up: the built-in ones, and the game's data-driven ones (enchantments...), which the
     * stand-in does not load: their entries are references by key, which is all a data file names of them.
     */
    private static HolderLookup.Provider dataLookup() {
        RegistryAccess access = ModLoader.registryAccess();
        return new HolderLookup.Provider() {
            @Override
            public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                if (access.registry(key).isPresent()) return access.lookupOrThrow(key);
                return new HolderLookup.RegistryLookup<T>() {
                    @Override
                    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
                        return Optional.of(Holder.Reference.createStandAlone(id));
                    }

                    @Override
                    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                        return Optional.empty();
                    }
                };
            }
        };
    }

    /** Ticks the server for a second and prints the messages the player got since the last call, and a new screen. */
    private static int tick(ServerPlayer player, int seen) {
        Object screen = ClientHost.minecraft == null ? null : ClientHost.minecraft.screen;
        for (int i = 0; i < TICKS_PER_LINE; i++) {
            ServerHost.tick();
            // A short pause per tick, as a real server's 50 ms ticks leave time for the mod's own threads (route scans).
            try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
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
