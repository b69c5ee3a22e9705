/*
 * Subscribes static handlers to the game event bus that tie the mod's managers to the server
 * lifecycle and to player actions, and registers the /simplelogistics command tree. Lifecycle
 * events reset or rebuild static caches (pipe network, recipe converter, group attribute caches)
 * and shut the debug web server down, while login, dimension change and respawn resend group and
 * crafting-queue state to the player. Each server level tick advances pipe transit and excavators
 * for that level, and the radar and player-crafting managers are ticked only from the overworld.
 * Block placement and breaking feed the excavator manager and notify pipe networks around the
 * position, and the private command methods read and change RadarManager state for the radar
 * subcommands.
 */
package com.zenlatec.simplelogistics;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.RecipeConverter;
import com.zenlatec.simplelogistics.content.group.GroupCommand;
import com.zenlatec.simplelogistics.content.group.GroupManager;
import com.zenlatec.simplelogistics.content.group.SyncAllGroupedPlayersPayload;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorManager;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.InventoryStateManager;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphWebServer;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.content.playercrafting.PlayerCraftingManager;
import com.zenlatec.simplelogistics.content.radar.RadarBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.core.debug.CleanerCommand;
import com.zenlatec.simplelogistics.core.debug.DebugManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "simplelogistics")
public class ModEvents {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the server-side player has a server to query; the payload carries every grouped
        // player's UUID so the client knows who is in any group. onPlayerLoggedIn below listens to
        // this same event and sends the player's own group and crafting queue.
        if (event.getEntity() instanceof ServerPlayer player) {

            List<UUID> members = GroupManager.get(player.server).getAllGroupedPlayers();

            PacketDistributor.sendToPlayer(player, new SyncAllGroupedPlayersPayload(members));
        }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Clearing the static pipe cache before the recipe rebuild keeps network state from a
        // previous server run in the same game process out of the new one.
        PipeNetwork.resetCache();

        // The converter cache is built here from the starting server's recipe manager, before any
        // player joins.
        RecipeConverter.reloadCache(event.getServer().getRecipeManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means the sync goes to every player, as after a datapack reload; a single
        // player joining skips the rebuild.
        if (event.getPlayer() == null) {
            RecipeConverter.reloadCache(event.getPlayerList().getServer().getRecipeManager());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static caches are cleared only after the server has fully stopped, so a later world in
        // the same process starts empty.
        PipeNetwork.resetCache();
        InGroupAttribute.clearCaches();
    }

    @SubscribeEvent
    public static void onRecipesUpdated(RecipesUpdatedEvent event) {
        // Fires on the client when it receives recipes, rebuilding the converter cache from the
        // recipe manager the event carries.
        RecipeConverter.reloadCache(event.getRecipeManager());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Send groups and crafting queue on login
            GroupManager.get(player.server).syncGroupToPlayer(player);
            // Groups are sent first, then the player's crafting queue from the crafting manager
            // looked up by server.
            PlayerCraftingManager.get(player.server).syncQueueToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-sync groups after a dimension change
            GroupManager.get(player.server).syncGroupToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restore groups on respawn
            GroupManager.get(player.server).syncGroupToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The debug web server is shut down on every server stop; unlike stopWebCommand, no
        // isRunning check is made first.
        PipeGraphWebServer.stop();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Post fires for each level every server tick, after that level has ticked. Pipe transit
        // and excavators are looked up per level, so each dimension advances its own.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            PipeGraphManager.get(serverLevel).tickTransit(serverLevel);
            ExcavatorManager.get(serverLevel).tick();
            // Radar and player-crafting ticks receive the whole server, so gating on the overworld
            // runs them once per server tick instead of once per loaded dimension.
            if (serverLevel.dimension() == Level.OVERWORLD) {
                RadarManager.get(serverLevel).tick(serverLevel.getServer());
                PlayerCraftingManager.get(serverLevel.getServer()).tick(serverLevel.getServer());
            }
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            if (serverLevel.dimension() == Level.OVERWORLD) {
                // Called on the overworld's load with the whole server, the same level the radar
                // tick is gated on.
                RadarManager.get(serverLevel).forceAllChunks(serverLevel.getServer());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The crafting manager is looked up by server, not level, so a death in any dimension
            // reaches the same manager.
            PlayerCraftingManager manager = PlayerCraftingManager.get(player.serverLevel().getServer());
            manager.cancelAllTasksOnDeath(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand. An off-hand click is dropped when the main hand holds
        // something, so the crouch logic below acts on the main-hand stack; with an empty main
        // hand the off-hand stack is processed.
        if (event.getHand() == InteractionHand.OFF_HAND) {
            if (!event.getEntity().getMainHandItem().isEmpty()) {
                return; // Ignore offhand interaction if main hand does something
            }
        }

        ItemStack stack = event.getItemStack();

        // Vanilla skips a block's use action when the player crouches with an item in hand, so
        // only that case is overridden; with an empty hand the block is used normally anyway.
        if (event.getEntity().isCrouching() && !stack.isEmpty()) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());

            // 1. Exception: the player can use the wrench to interact with the Create blocks.
            if (itemId.getNamespace().equals("create") && itemId.getPath().equals("wrench")) {
                return;
            }

            // 2. If the block we touch is our pipe, let the block take control.
            BlockState state = event.getLevel().getBlockState(event.getPos());
            if (state.getBlock() instanceof PipeBlock) {
                // TRUE forces the pipe's use action to run despite crouching, e.g. a crouch-click
                // on a pipe with any item other than the Create wrench still reaches the pipe
                // block.
                event.setUseBlock(TriState.TRUE);
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // The event supplies a LevelAccessor that is cast to Level; the client-side check plus the
        // pattern match limit the work to the server.
        Level level = (Level) event.getLevel();
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // The excavator manager learns of the removed block before neighbouring pipes are
            // notified.
            ExcavatorManager.get(serverLevel).onBlockChanged(event.getPos(), event.getState().getBlock());
            
            // Each of the six neighbours is notified so adjacent pipes can re-evaluate what they
            // face; the broken position itself is not notified here, unlike on placement.
            for (Direction dir : Direction.values()) {
                PipeNetwork.notifyInventoryUpdate(serverLevel, event.getPos().relative(dir));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        Level level = (Level) event.getLevel();
        // Client-side placement events return here before any manager or pipe is touched.
        if (level.isClientSide) return;

        BlockPos placedPos = event.getPos();
        BlockState placedState = event.getState();

        // A ServerLevel is needed for the excavator manager; the pipe notifications below take the
        // plain Level.
        if (level instanceof ServerLevel serverLevel) {
            ExcavatorManager.get(serverLevel).onBlockChanged(placedPos, placedState.getBlock());
        }

        // Notify changes to adjacent pipes (for filters/routing)
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = placedPos.relative(dir);
            PipeNetwork.notifyInventoryUpdate(level, neighborPos);
        }
        // The placed position is notified too, after its six neighbours, since the new block may
        // itself be a pipe or an inventory.
        PipeNetwork.notifyInventoryUpdate(level, placedPos);

        // Safety Unlock
        if (!(event.getEntity() instanceof Player)) return;

        for (Direction dir : Direction.values()) {
            BlockPos pipePos = placedPos.relative(dir);
            BlockEntity be = level.getBlockEntity(pipePos);

            if (be instanceof PipeBlockEntity pipeBE) {
                // The pipe at placedPos moved by dir faces the new block through the opposite
                // side. Example: a pipe directly west of a newly placed chest is found with dir =
                // WEST and has its EAST side unlocked.
                Direction sideToUnlock = dir.getOpposite();

                if (pipeBE.isSideLocked(sideToUnlock)) {

                    boolean isPipe = placedState.getBlock() instanceof PipeBlock;
                    // The item-handler capability is asked for on face dir of the placed block,
                    // the face touching the pipe, so a block exposing items only on other faces
                    // does not unlock the side.
                    boolean isInventory = level.getCapability(Capabilities.ItemHandler.BLOCK, placedPos, dir) != null;

                    if (isPipe || isInventory) {

                        // Only a pipe or an item inventory unlocks the side; any other block
                        // placed next to a locked side leaves it locked.
                        pipeBE.setSideLocked(sideToUnlock, false);

                        // Forces a block update so the client sees the unlocked side.
                        BlockState currentState = pipeBE.getBlockState();
                        // Old and new state are the same, so nothing in the world changes and only
                        // the resend to clients takes place.
                        level.sendBlockUpdated(pipePos, currentState, currentState, 3);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        GroupCommand.register(event.getDispatcher());

        // Permission 0 lets any player reach the root; the radar and debug subtrees each raise the
        // requirement to level 2, and CleanerCommand.build supplies its own branch.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("simplelogistics").requires(source -> source.hasPermission(0));

        root.then(CleanerCommand.build());

        // Each radar subcommand's result is the return value of its helper below, which also sends
        // its own chat feedback.
        root.then(Commands.literal("radar").requires(source -> source.hasPermission(2))
                .then(Commands.literal("info").executes(ctx -> radarInfoCommand(ctx.getSource())))
                .then(Commands.literal("deactivate_all").executes(ctx -> radarDeactivateAllCommand(ctx.getSource())))
                .then(Commands.literal("activate_all").executes(ctx -> radarActivateAllCommand(ctx.getSource())))
                .then(Commands.literal("delete_all").executes(ctx -> radarDeleteAllCommand(ctx.getSource())))
                .then(Commands.literal("check_ticket")
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("y", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(ctx -> checkTicketCommand(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                        IntegerArgumentType.getInteger(ctx, "y"),
                                                        IntegerArgumentType.getInteger(ctx, "z")))))))
                .then(Commands.literal("tp")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    // Suggestions list every radar name known to this level's
                                    // manager, collected into a set so repeated names appear once;
                                    // greedyString lets names contain spaces.
                                    ServerLevel level = context.getSource().getLevel();
                                    RadarManager manager = RadarManager.get(level);
                                    Set<String> names = manager.getAllRadarIds().stream()
                                            .map(manager::getRadar)
                                            .filter(Objects::nonNull)
                                            .map(data -> data.name)
                                            .collect(Collectors.toSet());
                                    return SharedSuggestionProvider.suggest(names, builder);
                                })
                                .executes(ctx -> radarTpCommand(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("force_ticket").executes(ctx -> forceTicketCommand(ctx.getSource()))));

        // showInventoryUpdates and showExcavatorScans write static DebugManager flags shared by
        // the whole server, whereas overlay is set for the calling player only.
        root.then(Commands.literal("debug").requires(source -> source.hasPermission(2))
                .then(Commands.literal("web")
                        .then(Commands.literal("start").executes(ctx -> startWebCommand(ctx.getSource())))
                        .then(Commands.literal("stop").executes(ctx -> stopWebCommand(ctx.getSource()))))
                .then(Commands.literal("showInventoryUpdates")
                        .then(Commands.argument("state", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean state = BoolArgumentType.getBool(ctx, "state");
                                    DebugManager.showInventoryUpdates = state;
                                    ctx.getSource().sendSuccess(() ->
                                            Component.literal("Inventory Updates Debug set to: " + state).withStyle(state ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                                    return 1;
                                })))
                .then(Commands.literal("showExcavatorScans")
                        .then(Commands.argument("state", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean state = BoolArgumentType.getBool(ctx, "state");
                                    DebugManager.showExcavatorScans = state;
                                    ctx.getSource().sendSuccess(() ->
                                            Component.literal("Excavator Scans Debug set to: " + state).withStyle(state ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                                    return 1;
                                })))
                .then(Commands.literal("overlay").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
                    boolean state = BoolArgumentType.getBool(context, "enabled");
                    // getPlayerOrException throws a CommandSyntaxException for console or
                    // command-block sources, which Brigadier reports as a command error.
                    DebugManager.setPlayerDebug(context.getSource().getPlayerOrException(), state);
                    context.getSource().sendSuccess(() -> Component.literal("Debug overlay set to: " + state).withStyle(state ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                    return 1;
                })))
                .then(Commands.literal("inventory_state")
                        .then(Commands.argument("state", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean targetState = BoolArgumentType.getBool(ctx, "state");
                                    // The reply shows the state setEnabled returns rather than the
                                    // requested one, so the message reflects what the manager
                                    // ended up in.
                                    boolean newState = InventoryStateManager.setEnabled(targetState);
                                    ctx.getSource().sendSuccess(() ->
                                            Component.literal("InventoryStateManager: ")
                                                    .withStyle(ChatFormatting.WHITE)
                                                    .append(Component.literal(newState ? "ACTIVATED" : "DISABLED")
                                                            .withStyle(newState ? ChatFormatting.GREEN : ChatFormatting.RED)), false);
                                    return 1;
                                })))
        );

        // Root "simplelogistics"
        event.getDispatcher().register(root);
    }

    /**
     * Reports which radars, according to RadarManager's stored data, cover the chunk containing
     * the given block; the chunk source's real tickets are not queried. Only active, non-suspended
     * radars in the source's own dimension count.
     */
    private static int checkTicketCommand(CommandSourceStack source, int x, int y, int z) {
        ServerLevel level = source.getLevel();
        BlockPos targetPos = new BlockPos(x, y, z);
        // Block coordinates map to chunks by flooring division by 16, e.g. x = -1 falls in chunk x
        // -1 and x = 31 in chunk x 1.
        ChunkPos chunkPos = new ChunkPos(targetPos);

        RadarManager manager = RadarManager.get(level);
        List<String> activeRadarsInChunk = new ArrayList<>();

        for (UUID id : manager.getAllRadarIds()) {
            RadarManager.RadarData data = manager.getRadar(id);
            if (data != null && data.active && !data.suspended && data.pos.dimension().equals(level.dimension())) {
                // A radar's area is centred on centerPos when set, otherwise on its block
                // position; radarInfoCommand and radarTpCommand make the same choice.
                GlobalPos loadPos = data.centerPos != null ? data.centerPos : data.pos;
                int[] b = RadarManager.getRadarBounds(loadPos.pos(), data.radius);

                // The bounds array is read as minimum chunk x, maximum x, minimum z, maximum z,
                // all inclusive.
                boolean inBounds = chunkPos.x >= b[0] && chunkPos.x <= b[1] && chunkPos.z >= b[2] && chunkPos.z <= b[3];
                // Chunks listed in extraChunks count as covered even outside the square.
                boolean inExtra = data.extraChunks.contains(chunkPos);

                if (inBounds || inExtra) {
                    activeRadarsInChunk.add(data.name);
                }
            }
        }

        // isLoaded checks the block position in this level, independent of whether any radar
        // claims the chunk.
        boolean isLoaded = level.isLoaded(targetPos);

        source.sendSuccess(() -> Component.literal("=== Chunk Information " + chunkPos + " ===").withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("Exact Position: " + targetPos.toShortString()).withStyle(ChatFormatting.GRAY), false);

        if (isLoaded) {
            source.sendSuccess(() -> Component.literal("Server State: ").withStyle(ChatFormatting.WHITE).append(Component.literal("LOADED").withStyle(ChatFormatting.GREEN)), false);
        } else {
            source.sendSuccess(() -> Component.literal("Server State: ").withStyle(ChatFormatting.WHITE).append(Component.literal("UNLOADED").withStyle(ChatFormatting.RED)), false);
        }

        if (!activeRadarsInChunk.isEmpty()) {
            source.sendSuccess(() -> Component.literal("SimpleLogistics Tickets Active: ").withStyle(ChatFormatting.WHITE).append(Component.literal("YES (" + activeRadarsInChunk.size() + ")").withStyle(ChatFormatting.GREEN)), false);
            source.sendSuccess(() -> Component.literal("Radars forcing this chunk: " + String.join(", ", activeRadarsInChunk)).withStyle(ChatFormatting.YELLOW), false);
        } else {
            source.sendSuccess(() -> Component.literal("SimpleLogistics Tickets Active: ").withStyle(ChatFormatting.WHITE).append(Component.literal("NO").withStyle(ChatFormatting.RED)), false);
        }

        // Returns 1 whether or not any radar covers the chunk; the chat output is the result.
        return 1;
    }

    /**
     * Adds a chunk ticket of the radar ticket type to the chunk of the block the player is looking
     * at, with no radar or RadarManager entry behind it.
     */
    private static int forceTicketCommand(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = source.getLevel();

            Vec3 eyePosition = player.getEyePosition();
            Vec3 viewVector = player.getViewVector(1.0F);

            // A 50-block ray from the eyes along the view direction; OUTLINE tests blocks' outline
            // shapes and NONE lets the ray pass through fluids.
            double range = 50.0;
            Vec3 endPos = eyePosition.add(viewVector.x * range, viewVector.y * range, viewVector.z * range);

            BlockHitResult hitResult = level.clip(new ClipContext(eyePosition, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

            if (hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos targetPos = hitResult.getBlockPos();
                ChunkPos chunkPos = new ChunkPos(targetPos);

                // A fresh random UUID is the ticket's value on each run, so repeated uses on one
                // chunk add separate tickets; this method stores the UUID nowhere.
                UUID fakeDebugId = UUID.randomUUID();

                // The trailing true is the forceTicks argument of this NeoForge overload.
                level.getChunkSource().addRegionTicket(
                        RadarBlockEntity.RADAR_TICKET,
                        chunkPos,
                        2,
                        fakeDebugId,
                        true
                );

                // Passing true also broadcasts the message to other operators.
                source.sendSuccess(() ->
                        Component.literal("Ticket successfully forced in chunk: ")
                                .append(Component.literal(chunkPos.toString()))
                                .append(Component.literal(" (Block: " + targetPos.toShortString() + ") in dimension " + level.dimension().location()))
                                .withStyle(ChatFormatting.GREEN), true);
                return 1;
            } else {
                source.sendFailure(Component.literal("You are not looking directly at any nearby block."));
                return 0;
            }
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal("This command can only be executed by a player."));
            return 0;
        }
    }

    /**
     * Looks a radar up by its exact name and teleports the player to it, into another dimension if
     * the radar lives there.
     */
    private static int radarTpCommand(CommandSourceStack source, String name) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = source.getLevel();
            RadarManager manager = RadarManager.get(level);

            UUID targetId = null;
            // Linear scan in the manager's iteration order; when several radars share a name, the
            // first one found wins.
            for (UUID id : manager.getAllRadarIds()) {
                RadarManager.RadarData d = manager.getRadar(id);
                if (d != null && d.name.equals(name)) {
                    targetId = id;
                    break;
                }
            }

            if (targetId != null) {
                RadarManager.RadarData data = manager.getRadar(targetId);
                GlobalPos targetPos = data != null && data.centerPos != null ? data.centerPos : data.pos;
                ServerLevel targetLevel = source.getServer().getLevel(targetPos.dimension());

                if (targetLevel != null) {
                    // Adding 0.5 on x and z centres the player on the block column and 1 on y puts
                    // them on top of it; the current yaw and pitch are kept.
                    player.teleportTo(targetLevel, targetPos.pos().getX() + 0.5, targetPos.pos().getY() + 1, targetPos.pos().getZ() + 0.5, player.getYRot(), player.getXRot());
                    source.sendSuccess(() -> Component.literal("Teleported to the radar: " + name).withStyle(ChatFormatting.GREEN), true);
                    return 1;
                } else {
                    source.sendFailure(Component.literal("Could not load the dimension of the radar: " + name));
                    return 0;
                }
            } else {
                source.sendFailure(Component.literal("No radar was found with the name: " + name));
                return 0;
            }
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal("This can only be executed by a player."));
            return 0;
        }
    }

    private static int startWebCommand(CommandSourceStack source) {
        // Only one web server runs at a time; a second start is refused with a failure and result
        // 0.
        if (PipeGraphWebServer.isRunning()) {
            source.sendFailure(Component.literal("The Debug web is already running."));
            return 0;
        }

        // The overworld's pipe graph is served on port 25566, and the clickable link below opens
        // that same port on localhost.
        PipeGraphWebServer.start(source.getServer().overworld(), 25566);

        MutableComponent link = Component.literal("http://localhost:25566").withStyle(style -> style.withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "http://localhost:25566")).withUnderlined(true).withColor(ChatFormatting.AQUA));

        MutableComponent message = Component.literal("🌐 SimpleLogistics Debug web started: ").withStyle(ChatFormatting.GREEN).append(link);
        source.sendSuccess(() -> message, false);
        return 1;
    }

    private static int stopWebCommand(CommandSourceStack source) {
        // Returns 0 without calling stop when nothing is running.
        if (!PipeGraphWebServer.isRunning()) {
            source.sendFailure(Component.literal("The Debug web is not running."));
            return 0;
        }
        PipeGraphWebServer.stop();
        source.sendSuccess(() -> Component.literal("🛑 Debug web stopped.").withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * Counts radars and the distinct chunks the active ones cover across every dimension in the
     * manager, unlike the dimension-filtered bulk commands below.
     */
    private static int radarInfoCommand(CommandSourceStack source) {
        RadarManager manager = RadarManager.get(source.getLevel());
        int total = manager.getAllRadarIds().size();

        // Ids whose data lookup returns null count toward total but not active, so they end up in
        // the inactive figure.
        int active = (int) manager.getAllRadarIds().stream().map(manager::getRadar).filter(d -> d != null && d.active).count();

        int inactive = total - active;

        Set<String> uniqueChunks = new HashSet<>();
        for (UUID id : manager.getAllRadarIds()) {
            RadarManager.RadarData d = manager.getRadar(id);
            if (d != null && d.active) {
                // The loaded square is the one the tickets cover: radius by radius chunks. For
                // example, radius 3 gives a 3 by 3 square of 9 chunks.
                GlobalPos loadPos = d.centerPos != null ? d.centerPos : d.pos;
                int[] bounds = RadarManager.getRadarBounds(loadPos.pos(), d.radius);
                String dim = loadPos.dimension().location().toString();

                for (int x = bounds[0]; x <= bounds[1]; x++) {
                    for (int z = bounds[2]; z <= bounds[3]; z++) {
                        // Chunks are keyed by dimension name plus the packed chunk long, so chunks
                        // shared by overlapping radars or repeated in extraChunks count once; e.g.
                        // two 3 by 3 squares sharing one column of 3 chunks give 15, not 18.
                        uniqueChunks.add(dim + ":" + ChunkPos.asLong(x, z));
                    }
                }
                for (ChunkPos cp : d.extraChunks) {
                    uniqueChunks.add(dim + ":" + cp.toLong());
                }
            }
        }
        int uniqueChunksCount = uniqueChunks.size();

        source.sendSuccess(() -> Component.literal("=== Global Radar Info ===").withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("Active Radars: " + active).withStyle(ChatFormatting.WHITE), false);
        source.sendSuccess(() -> Component.literal("Inactive Radars: " + inactive).withStyle(ChatFormatting.WHITE), false);
        source.sendSuccess(() -> Component.literal("Total Radars: " + total).withStyle(ChatFormatting.WHITE), false);
        source.sendSuccess(() -> Component.literal("Chunks Loaded: " + uniqueChunksCount).withStyle(ChatFormatting.WHITE), false);

        return 1;
    }

    /**
     * Deactivates every radar whose block is in the source's dimension and counts each one,
     * including radars that were already inactive.
     */
    private static int radarDeactivateAllCommand(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        RadarManager manager = RadarManager.get(level);
        int count = 0;

        for (UUID id : manager.getAllRadarIds()) {
            RadarManager.RadarData data = manager.getRadar(id);
            if (data != null && data.pos.dimension().equals(level.dimension())) {
                manager.deactivateRadar(level.getServer(), id);
                count++;
            }
        }

        // The lambda below needs an effectively final value, hence the copy of count; the same
        // pattern is used in the next two commands.
        int finalCount = count;
        source.sendSuccess(() -> Component.literal("Successfully deactivated " + finalCount + " radars in this dimension.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int radarActivateAllCommand(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        RadarManager manager = RadarManager.get(level);
        int count = 0;

        for (UUID id : manager.getAllRadarIds()) {
            RadarManager.RadarData data = manager.getRadar(id);
            // Only inactive radars are activated and counted; each is passed its stored radius and
            // name with the active flag set to true.
            if (data != null && data.pos.dimension().equals(level.dimension()) && !data.active) {
                manager.updateRadarFromMonitor(level.getServer(), id, data.radius, true, data.name);
                count++;
            }
        }

        int finalCount = count;
        source.sendSuccess(() -> Component.literal("Successfully activated " + finalCount + " radars in this dimension.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Removes each radar block in the source's dimension from the world and then drops its entry
     * from the manager.
     */
    private static int radarDeleteAllCommand(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        RadarManager manager = RadarManager.get(level);

        Set<UUID> ids = manager.getAllRadarIds();
        int count = 0;

        for (UUID id : ids) {
            RadarManager.RadarData data = manager.getRadar(id);
            if (data != null && data.pos.dimension().equals(level.dimension())) {
                // false is the isMoving argument, so this is an ordinary removal rather than part
                // of a piston move.
                level.removeBlock(data.pos.pos(), false);
                manager.removeRadar(level.getServer(), id);
                count++;
            }
        }

        int finalCount = count;
        source.sendSuccess(() -> Component.literal("Successfully deleted " + finalCount + " radar blocks in this dimension.").withStyle(ChatFormatting.GOLD), true);
        return 1;
    }
}
