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

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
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

    /** Starts the server on the world folder: levels, payload routing, commands, the level's load event, then the starting event. */
    public static Server start(Path worldDir) {
        // A client still in the world of an earlier server that was not stopped leaves it first.
        if (Network.localPlayer != null) ClientHost.disconnect();
        server = new Server(worldDir);
        try {
            server.overworld().loadSavedChunks();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        ServerLifecycleHooks.setCurrentServer(server);
        // The data packs (tags, recipes) load before the server starts, as the real server loads them.
        DataPacks.load(server.getRecipeManager(), List.of());
        Network.install(server);
        commands = new CommandDispatcher<>();
        registerPlayerCommands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(server.overworld()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    /** A player with this name joins the overworld at its origin, on the ground. */
    public static ServerPlayer login(String name) {
        ServerLevel level = server.overworld();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        level.getChunk(0, 0);
        player.setPos(0.5, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        server.getProfileCache().add(profile);
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        // The joining player gets the loaded data (tags, recipes) before the login event, as in PlayerList.placeNewPlayer.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * The game's reload of its data packs: the data files are read again, with the given recipes besides (as a data
     * pack that adds them), and every player is sent the new data (the sync event with no player).
     */
    public static void reload(List<RecipeHolder<?>> extra) {
        DataPacks.load(server.getRecipeManager(), extra);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
        if (Network.localPlayer != null) ClientHost.receiveRecipes(server.getRecipeManager());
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

    /**
     * The game's own commands that trying the mod by hand needs (setblock, give, execute if block...), and four that
     * stand in for the player's hands and head: select (a hotbar slot), use (a right click with the held item on a
     * face of a block, or into the air), break, and look (the player turns to a block, or to a face of it).
     */
    private static void registerPlayerCommands() {
        commands.register(Commands.literal("setblock").then(position(Commands.argument("block", StringArgumentType.greedyString())
                .executes(c -> {
                    Block block = block(StringArgumentType.getString(c, "block"));
                    c.getSource().getLevel().setBlock(pos(c), block.defaultBlockState(), Block.UPDATE_ALL);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos(c).toShortString()), false);
                    return 1;
                }))));
        commands.register(Commands.literal("give").then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                .then(Commands.argument("item", StringArgumentType.greedyString()).executes(c -> {
                    Item item = item(StringArgumentType.getString(c, "item"));
                    int count = IntegerArgumentType.getInteger(c, "count");
                    c.getSource().getPlayerOrException().getInventory().add(new ItemStack(item, count));
                    c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " " + BuiltInRegistries.ITEM.getKey(item)), false);
                    return 1;
                }))));
        commands.register(Commands.literal("use").executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            InteractionResult result = player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            c.getSource().sendSuccess(() -> Component.literal("Used the held item: " + result), false);
            return 1;
        }).then(position(Commands.argument("face", StringArgumentType.word()).executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            Direction face = Direction.valueOf(StringArgumentType.getString(c, "face").toUpperCase());
            // The clicked block's chunk is made first, if new, as a block the player sees is in a loaded chunk.
            player.level().getChunkAt(pos(c));
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos(c)).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos(c), false);
            InteractionResult used = player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
            // As the game's client does, a click that the block and the item's useOn pass on becomes the item's use.
            InteractionResult result = used == InteractionResult.PASS ? player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND) : used;
            c.getSource().sendSuccess(() -> Component.literal("Used " + pos(c).toShortString() + " " + face.getName() + ": " + result), false);
            return 1;
        }))));
        commands.register(Commands.literal("look").then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> look(c, null))
                        .then(Commands.argument("face", StringArgumentType.word()).executes(c -> look(c, Direction.valueOf(StringArgumentType.getString(c, "face").toUpperCase()))))))));
        commands.register(Commands.literal("select").then(Commands.argument("slot", IntegerArgumentType.integer(0, 8)).executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            player.getInventory().selected = IntegerArgumentType.getInteger(c, "slot");
            c.getSource().sendSuccess(() -> Component.literal("Holding " + player.getMainHandItem()), false);
            return 1;
        })));
        commands.register(Commands.literal("break").then(Commands.argument("x", IntegerArgumentType.integer())
                .then(Commands.argument("y", IntegerArgumentType.integer()).then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
                    boolean broken = c.getSource().getPlayerOrException().gameMode.destroyBlock(pos(c));
                    c.getSource().sendSuccess(() -> Component.literal((broken ? "Broke " : "Could not break ") + pos(c).toShortString()), false);
                    return 1;
                })))));
        // The game's "summon <entity> <x y z>", for each registered entity type, e.g. minecraft:zombie.
        var summon = Commands.literal("summon");
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            summon.then(Commands.literal(id.toString()).then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                    .then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
                        Entity entity = type.create(c.getSource().getLevel());
                        entity.setPos(pos(c).getX() + 0.5, pos(c).getY(), pos(c).getZ() + 0.5);
                        c.getSource().getLevel().addFreshEntity(entity);
                        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + id + " (entity " + entity.getId() + ") at " + pos(c).toShortString()), false);
                        return 1;
                    })))));
        }
        commands.register(summon);
        // The game's "data get block <x y z>": the block entity's saved data, e.g. a chest's items.
        commands.register(Commands.literal("data").then(Commands.literal("get").then(Commands.literal("block").then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
            net.minecraft.world.level.block.entity.BlockEntity be = c.getSource().getLevel().getBlockEntity(pos(c));
            if (be == null) throw new CommandSyntaxException("The target block is not a block entity");
            c.getSource().sendSuccess(() -> Component.literal(pos(c).toShortString() + " has the following block data: " + be.saveWithoutMetadata(server.registryAccess())), false);
            return 1;
        })))))));
        // The game's "execute if block <x y z> <block>": passes when that block is there (the chunk made first, if new).
        commands.register(Commands.literal("execute").then(Commands.literal("if").then(Commands.literal("block").then(position(
                Commands.argument("block", StringArgumentType.greedyString()).executes(c -> {
                    Block block = block(StringArgumentType.getString(c, "block"));
                    c.getSource().getLevel().getChunkAt(pos(c));
                    if (!c.getSource().getLevel().getBlockState(pos(c)).is(block)) throw new CommandSyntaxException("Test failed");
                    c.getSource().sendSuccess(() -> Component.literal("Test passed"), false);
                    return 1;
                }))))));
        // The game's "item replace block <x y z> container.<n> with <item> [<count>]", to fill a container by hand.
        commands.register(Commands.literal("item").then(Commands.literal("replace").then(Commands.literal("block").then(position(
                Commands.argument("slot", StringArgumentType.word()).then(Commands.literal("with").then(Commands.argument("item", StringArgumentType.greedyString())
                        .executes(ServerHost::replaceItem))))))));
    }

    /** The player turns its head to look from its eyes at the centre of the block, or of that face of it. */
    private static int look(CommandContext<CommandSourceStack> c, Direction face) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 target = Vec3.atCenterOf(pos(c));
        if (face != null) target = target.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        Vec3 look = target.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z))));
        c.getSource().sendSuccess(() -> Component.literal("Looking at " + pos(c).toShortString() + (face == null ? "" : " " + face.getName())), false);
        return 1;
    }

    /** The block that a block id names; an id that no block has is refused, as the game refuses it. */
    private static Block block(String id) throws CommandSyntaxException {
        if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(id))) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
    }

    /** The item that an item id names; an id that no item has is refused, as the game refuses it. */
    private static Item item(String id) throws CommandSyntaxException {
        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id))) throw new CommandSyntaxException("Unknown item '" + id + "'");
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private static int replaceItem(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String[] item = StringArgumentType.getString(c, "item").split(" ");
        int count = item.length > 1 ? Integer.parseInt(item[1]) : 1;
        String slot = StringArgumentType.getString(c, "slot");
        if (!slot.startsWith("container.") || !(c.getSource().getLevel().getBlockEntity(pos(c)) instanceof net.minecraft.world.Container container)) {
            throw new CommandSyntaxException("Target block is not a container");
        }
        ItemStack stack = new ItemStack(item(item[0]), count);
        container.setItem(Integer.parseInt(slot.substring(10)), stack);
        c.getSource().sendSuccess(() -> Component.literal("Replaced a slot at " + pos(c).toShortString() + " with " + stack), false);
        return 1;
    }

    /** The arguments x y z, then what follows them. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> position(ArgumentBuilder<CommandSourceStack, ?> then) {
        return Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer()).then(then)));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c) {
        return new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
    }

    public static void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) logout(player);
        server.overworld().getDataStorage().save();
        try {
            server.overworld().saveChunks();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
