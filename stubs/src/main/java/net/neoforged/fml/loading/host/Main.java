// Part of the stand-in host: the start command's entry point. Loads the mod as the loader would, prints what it
// registered, starts the server with one player, and runs each line typed on standard input as a command of that
// player (or of another logged-in player, with "as <name>"), or as the client's input, with a second of ticks after
// each, printing what comes back; "stop" stops the server and ends the process. With -Dhost.data=<dir>
// it is the data run instead: it fires GatherDataEvent and the providers write their files under that folder.
package net.neoforged.fml.loading.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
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
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final int TICKS_PER_LINE = 20;
    /** How many of each player's messages were printed. */
    private static final Map<ServerPlayer, Integer> SEEN = new HashMap<>();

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
        tick(null);
        int status = 0;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                if (line.isBlank()) continue;
                Object screen = ClientHost.minecraft == null ? null : ClientHost.minecraft.screen;
                String[] as = line.trim().split(" ", 3);
                try {
                    if (as[0].equals("as") && as.length == 3) {
                        ServerPlayer other = ServerHost.server.getPlayerList().getPlayerByName(as[1]);
                        if (other == null) System.out.println("No player named " + as[1] + " is logged in");
                        else runLine(other, as[2]);
                    } else {
                        runLine(player, line.trim());
                    }
                } catch (BadLine e) {
                    System.out.println(e.getMessage());
                }
                tick(screen);
            }
        } catch (RuntimeException | Error crash) {
            // As the game does when it crashes: the report, then the world is saved and the game quits.
            crash.printStackTrace(System.out);
            status = 1;
        }
        try {
            ServerHost.stop();
            System.out.println("Server stopped.");
        } catch (RuntimeException | Error crash) {
            crash.printStackTrace(System.out);
            status = 1;
        }
        // As the game does on quitting: the process ends, with the threads the mod started.
        System.exit(status);
    }

    /**
     * Runs one typed line as the player: a line of the host (login, sneak, and the client's input, which only the
     * client's own player has), or else a command, printing what comes back.
     */
    private static void runLine(ServerPlayer player, String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "login" -> System.out.println(ServerHost.login(word(words, 1)).getGameProfile().getName() + " joined");
            case "sneak" -> {
                player.setShiftKeyDown(word(words, 1).equals("on"));
                System.out.println(player.getGameProfile().getName() + (player.isShiftKeyDown() ? " sneaks" : " stops sneaking"));
            }
            case "screen", "click", "drag", "mouse", "scroll", "type", "key", "hold", "release", "config" -> {
                if (ClientHost.minecraft == null || player != Network.localPlayer) {
                    System.out.println("Only the client's own player has a screen and keys (start with HOST_DIST=client)");
                } else {
                    clientLine(words, line);
                }
            }
            default -> ServerHost.runCommand(player, line).forEach(System.out::println);
        }
    }

    /** The client's input: the pointer, clicks, drags, typed text, keys pressed or held, the config screen; and what a frame shows. */
    private static void clientLine(String[] words, String line) {
        Minecraft minecraft = ClientHost.minecraft;
        switch (words[0]) {
            case "screen" -> printFrame();
            case "mouse", "click", "scroll", "drag" -> {
                int x = number(words, 1), y = number(words, 2);
                int button = words[0].equals("click") && words.length > 3 ? number(words, 3) : words[0].equals("drag") && words.length > 5 ? number(words, 5) : 0;
                int scrolled = words[0].equals("scroll") ? number(words, 3) : 0;
                int[] to = words[0].equals("drag") ? new int[] {number(words, 3), number(words, 4)} : new int[] {x, y};
                ClientHost.mouse = to;
                minecraft.mouseHandler.moveTo(to[0] * minecraft.getWindow().getGuiScale(), to[1] * minecraft.getWindow().getGuiScale());
                if (words[0].equals("click")) ClientHost.click(x, y, button);
                if (words[0].equals("drag")) ClientHost.drag(x, y, to[0], to[1], button);
                if (words[0].equals("scroll")) ClientHost.scroll(x, y, scrolled);
            }
            case "type" -> ClientHost.type(line.substring(Math.min(line.length(), "type ".length())));
            case "key" -> ClientHost.pressKey(number(words, 1));
            case "hold" -> {
                InputConstants.HELD.add(number(words, 1));
                ClientHost.pressKey(number(words, 1));
            }
            case "release" -> InputConstants.HELD.remove(number(words, 1));
            default -> ClientHost.openConfigScreen(minecraft.screen);
        }
    }

    /** A typed line of the host that lacks a word or has a word that is not a number: it is refused, as a wrong command is. */
    private static final class BadLine extends IllegalArgumentException {
        BadLine(String[] words, int index) {
            super("Incomplete or wrong line: " + String.join(" ", words) + " (word " + (index + 1) + ")");
        }
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) throw new BadLine(words, index);
        return words[index];
    }

    private static int number(String[] words, int index) {
        try {
            return Integer.parseInt(word(words, index));
        } catch (NumberFormatException e) {
            throw new BadLine(words, index);
        }
    }

    /**
     * Renders one frame and prints what it drew: the camera it was seen from, texts, tooltips and items with their
     * position, then the screen's widgets.
     */
    private static void printFrame() {
        ClientHost.renderFrame();
        Screen screen = ClientHost.minecraft.screen;
        System.out.println("[frame] " + (screen == null ? "no screen" : screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height));
        if (ClientHost.minecraft.level != null) {
            Camera camera = ClientHost.minecraft.gameRenderer.getMainCamera();
            boolean cursorHidden = GLFW.glfwGetInputMode(ClientHost.minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED;
            System.out.printf("  camera at %.2f, %.2f, %.2f yaw %.1f pitch %.1f%s%n", camera.getPosition().x, camera.getPosition().y, camera.getPosition().z,
                    camera.getYRot(), camera.getXRot(), cursorHidden ? ", cursor disabled" : "");
        }
        for (GuiGraphics.Drawn drawn : ClientHost.lastFrame.drawn()) {
            System.out.println("  " + drawn.kind() + " \"" + drawn.what() + "\" at " + drawn.x() + "," + drawn.y());
        }
        if (screen != null) printWidgets(screen.children(), null);
    }

    /** The visible widgets, and those of the rows a list drew, where they show inside the list. */
    private static void printWidgets(List<? extends GuiEventListener> children, AbstractWidget list) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget && widget.visible && (list == null || widget.getX() < list.getX() + list.getWidth()
                    && widget.getX() + widget.getWidth() > list.getX() && widget.getY() < list.getY() + list.getHeight() && widget.getY() + widget.getHeight() > list.getY())) {
                System.out.println("  widget \"" + widget.getMessage().getString() + "\"" + (widget instanceof EditBox box ? " value \"" + box.getValue() + "\"" : widget instanceof CycleButton<?> cycle ? " value " + cycle.getValue() : "")
                        + " at " + widget.getX() + "," + widget.getY() + " size " + widget.getWidth() + "x" + widget.getHeight() + (widget.active ? "" : " (inactive)"));
            }
            if (child instanceof ContainerObjectSelectionList<?> rows) printWidgets(rows.shownEntries(), rows);
            else if (child instanceof ContainerEventHandler container) printWidgets(container.children(), child instanceof AbstractWidget widget ? widget : list);
        }
    }

    /** The data run of the loaded mod: the host fires GatherDataEvent (server and client data) and runs the providers it collected. */
    public static void runData(Path output) {
        DataGenerator generator = new DataGenerator(output);
        ModLoader.modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(), CompletableFuture.completedFuture(dataLookup()), true, true));
        generator.run();
    }

    /**
     * The registries a data run looks up: the built-in ones, and the game's data-driven ones (enchantments...), which the
     * stand-in does not load (empty, or absent): their entries are references by key, which is all a data file names of
     * them.
     */
    private static HolderLookup.Provider dataLookup() {
        RegistryAccess access = ModLoader.registryAccess();
        return new HolderLookup.Provider() {
            @Override
            public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                if (access.registry(key).filter(registry -> !registry.keySet().isEmpty()).isPresent()) return access.lookupOrThrow(key);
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

    /** Ticks the server for a second and prints the messages each player got since the last call, and the screen if it is not the one before the line. */
    private static void tick(Object screen) {
        for (int i = 0; i < TICKS_PER_LINE; i++) {
            ServerHost.tick();
            // A short pause per tick, as a real server's 50 ms ticks leave time for the mod's own threads (route scans).
            try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        if (ClientHost.minecraft != null && ClientHost.minecraft.screen != screen) {
            System.out.println("[screen] " + (ClientHost.minecraft.screen == null ? "closed" : ClientHost.minecraft.screen.getClass().getSimpleName()));
        }
        for (ServerPlayer player : ServerHost.server.getPlayerList().getPlayers()) {
            var messages = player.getReceivedMessages();
            for (int i = SEEN.getOrDefault(player, 0); i < messages.size(); i++) System.out.println("[to " + player.getGameProfile().getName() + "] " + messages.get(i).getString());
            SEEN.put(player, messages.size());
        }
    }

    private static void print(String what, Registry<?> registry, String modId) {
        var ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).toList();
        System.out.println(ids.size() + " " + what + ": " + String.join(", ", ids));
    }
}
