// Part of the stand-in host (stands in for the game's client, as in a single-player game): the Minecraft instance,
// the client setup and registration events and what they register, the local player with its client level (a copy
// of the server's blocks around it), the screen of a menu the server opened, and input and rendering that draw nothing.
package net.neoforged.fml.loading.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;

import io.netty.buffer.Unpooled;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ClientHost {
    /** How far around the local player (in blocks) the client level copies the server's blocks. */
    private static final int VIEW = 16;

    public static Minecraft minecraft;
    public static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static final List<RegisterGuiLayersEvent.Layer> GUI_LAYERS = new ArrayList<>();
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<ModelResourceLocation, BakedModel> MODELS = new LinkedHashMap<>();

    /** The pointer's position on the screen (GUI coordinates) that frames render with; null: the screen's centre. */
    public static int[] mouse;
    /** What the last frame drew. */
    public static GuiGraphics lastFrame;

    // The server-side menu whose screen is open, and the update tags the client level last got, by position.
    private static AbstractContainerMenu shownMenu;
    private static final Map<BlockPos, CompoundTag> sentTags = new HashMap<>();

    private ClientHost() {
    }

    /**
     * Fires the client registration events and client setup on the mod bus, as the client does while it loads the
     * mods, and keeps what the host reads of what they register. From then on, the first player to log in to a server
     * while no client is connected to it is this client's player (as the host of a single-player game), and the client
     * ticks after each server tick.
     */
    public static void setup() {
        minecraft = new Minecraft();
        IEventBus bus = ModLoader.modBus;
        bus.post(new RegisterClientExtensionsEvent());
        KEY_MAPPINGS.addAll(bus.post(new RegisterKeyMappingsEvent()).getKeyMappings());
        bus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        bus.post(new RegisterColorHandlersEvent.Item(new ItemColors()));
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        bus.post(new EntityRenderersEvent.RegisterLayerDefinitions()).getLayerDefinitions().forEach((layer, definition) -> layers.put(layer, definition.get()));
        EntityModelSet entityModels = new EntityModelSet(layers);
        EntityRenderersEvent.RegisterRenderers renderers = bus.post(new EntityRenderersEvent.RegisterRenderers());
        renderers.getBlockEntityRenderers().forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context(entityModels))));
        // The entity renderers are built as the client builds them; no entity is drawn, so none is kept.
        renderers.getEntityRenderers().forEach((type, provider) -> provider.create(new EntityRendererProvider.Context()));
        bus.post(new ModelEvent.RegisterGeometryLoaders());
        // No model files are read: each block and each additional model gets the missing model, before the mod's
        // changes to the baking result.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            MODELS.put(new ModelResourceLocation(id, ""), minecraft.getModelManager().getMissingModel());
        }
        for (ModelResourceLocation model : bus.post(new ModelEvent.RegisterAdditional()).getModels()) {
            MODELS.put(model, minecraft.getModelManager().getMissingModel());
        }
        bus.post(new ModelEvent.ModifyBakingResult(MODELS));
        GUI_LAYERS.addAll(bus.post(new RegisterGuiLayersEvent()).getLayers());
        ModLoadingContext.get().setActiveContainer(ModLoader.container);
        bus.post(new FMLClientSetupEvent());
        ModLoadingContext.get().setActiveContainer(null);
        SCREENS.putAll(bus.post(new RegisterMenuScreensEvent()).getScreens());

        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player && Network.localPlayer == null) connect(player);
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            if (event.getEntity() == Network.localPlayer) disconnect();
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ServerTickEvent.Post.class, event -> {
            if (Network.localPlayer != null) tick();
        });
    }

    /** The client joins as this server player: its own player in a client level, the payloads sent to it, the creative tabs. */
    public static void connect(ServerPlayer serverPlayer) {
        ClientLevel level = new ClientLevel(serverPlayer.level().dimension());
        LocalPlayer player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        level.addFreshEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        sentTags.clear();
        Network.localPlayer = serverPlayer;
        Network.clientPlayer = () -> minecraft.player;
        receiveRecipes(serverPlayer.server.getRecipeManager());
        // The creative tabs' contents, which the client's screens list and order their items by, without the
        // operator items.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(level.enabledFeatures(), false, level.registryAccess()));
        }
        syncLevel();
    }

    /** The recipes the server sent (on joining, after a reload) reach the client level; the client's update event fires. */
    public static void receiveRecipes(RecipeManager recipes) {
        minecraft.level.recipeManager = recipes;
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(recipes));
    }

    /** The client leaves the world: the logging out event, its screen closes and its sounds stop. */
    public static void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.setScreen(null);
        minecraft.getSoundManager().stop();
        shownMenu = null;
        minecraft.player = null;
        minecraft.level = null;
        minecraft.hitResult = null;
        Network.localPlayer = null;
        Network.clientPlayer = () -> null;
    }

    /**
     * One client tick: what the server sent arrives (blocks and block entities around the player, the menu it
     * opened or closed and that menu's changes), then the tick's start event, what the player looks at, the client
     * level's block entities and sounds, the screen's tick and the tick's end event, then one frame.
     */
    public static void tick() {
        syncLevel();
        syncPlayer();
        syncMenu();
        // The game's own key: the inventory key opens the inventory screen.
        while (minecraft.options.keyInventory.consumeClick()) {
            if (minecraft.screen == null) minecraft.setScreen(new InventoryScreen(minecraft.player));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        pick(1.0F);
        minecraft.level.tickBlockEntities();
        minecraft.getSoundManager().tick();
        if (minecraft.screen != null) minecraft.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame();
    }

    /** Copies the server's player list, its blocks near the player, and the update tags of the block entities in its chunks. */
    private static void syncLevel() {
        ServerPlayer serverPlayer = Network.localPlayer;
        ServerLevel server = serverPlayer.serverLevel();
        ClientLevel client = minecraft.level;
        minecraft.getConnection().setPlayers(serverPlayer.server.getPlayerList().getPlayers().stream().map(ServerPlayer::getGameProfile).toList());
        minecraft.player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        client.setGameTime(server.getGameTime());
        BlockPos centre = serverPlayer.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-VIEW, -VIEW, -VIEW), centre.offset(VIEW, VIEW, VIEW))) {
            copyBlock(server, client, pos);
        }
        int chunkX = centre.getX() >> 4;
        int chunkZ = centre.getZ() >> 4;
        for (int x = chunkX - 1; x <= chunkX + 1; x++) {
            for (int z = chunkZ - 1; z <= chunkZ + 1; z++) {
                LevelChunk serverChunk = server.getChunk(x, z);
                for (BlockPos pos : List.copyOf(client.getChunk(x, z).getBlockEntitiesPos())) {
                    if (serverChunk.getBlockEntity(pos) == null) copyBlock(server, client, pos);
                }
                for (BlockEntity serverEntity : List.copyOf(serverChunk.getBlockEntities().values())) {
                    BlockPos pos = serverEntity.getBlockPos();
                    copyBlock(server, client, pos);
                    BlockEntity clientEntity = client.getBlockEntity(pos);
                    CompoundTag tag = serverEntity.getUpdateTag(server.registryAccess());
                    if (clientEntity != null && !tag.equals(sentTags.get(pos))) {
                        sentTags.put(pos, tag);
                        clientEntity.handleUpdateTag(tag, client.registryAccess());
                    }
                }
            }
        }
    }

    /** What the player looks at, as the game picks it: the first block along its look within its reach, else a miss. */
    private static void pick(float partialTick) {
        Player player = minecraft.player;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(partialTick).scale(player.blockInteractionRange()));
        minecraft.hitResult = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /** The client's player follows the server's: its inventory, selected slot, sneaking and where it looks. */
    private static void syncPlayer() {
        ServerPlayer serverPlayer = Network.localPlayer;
        Player player = minecraft.player;
        for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
            ItemStack stack = serverPlayer.getInventory().getItem(i);
            if (!ItemStack.matches(stack, player.getInventory().getItem(i))) player.getInventory().setItem(i, stack.copy());
        }
        player.getInventory().selected = serverPlayer.getInventory().selected;
        player.setShiftKeyDown(serverPlayer.isShiftKeyDown());
        player.setYRot(serverPlayer.getYRot());
        player.setXRot(serverPlayer.getXRot());
    }

    private static void copyBlock(ServerLevel server, ClientLevel client, BlockPos pos) {
        BlockState state = server.getBlockState(pos);
        if (client.getBlockState(pos) != state) {
            client.setBlock(pos, state, Block.UPDATE_ALL);
            sentTags.remove(pos);
        }
    }

    /** Opens the screen of a menu the server opened for the player, or closes it when either side closed it. */
    private static void syncMenu() {
        ServerPlayer serverPlayer = Network.localPlayer;
        Player player = minecraft.player;
        if (shownMenu != null) {
            boolean clientClosed = player.containerMenu == player.inventoryMenu;
            if (clientClosed && serverPlayer.containerMenu == shownMenu) {
                serverPlayer.closeContainer();
            } else if (!clientClosed && serverPlayer.containerMenu != shownMenu) {
                player.containerMenu = player.inventoryMenu;
                if (minecraft.screen instanceof AbstractContainerScreen<?>) minecraft.setScreen(null);
            }
            if (clientClosed || serverPlayer.containerMenu != shownMenu) shownMenu = null;
        }
        if (shownMenu == null && serverPlayer.containerMenu != serverPlayer.inventoryMenu) openMenuScreen();
        if (shownMenu != null) shownMenu.broadcastChanges();
    }

    /**
     * Builds the client's copy of the menu the server has open for the local player, from its type, id and opening
     * data, and opens the screen registered for its type on it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openMenuScreen() {
        ServerPlayer serverPlayer = Network.localPlayer;
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        LocalPlayer player = (LocalPlayer) minecraft.player;
        ServerPlayer.OpenedMenu opened = serverPlayer.getOpenedMenu();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(opened.extraData()), ModLoader.registryAccess());
        MenuType<?> type = opened.type();
        AbstractContainerMenu menu = type instanceof IMenuTypeExtension<?> extension
                ? extension.create(opened.containerId(), player.getInventory(), buf)
                : type.create(opened.containerId(), player.getInventory());
        MenuScreens.ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) throw new IllegalStateException("No screen is registered for menu type " + BuiltInRegistries.MENU.getKey(type));
        player.containerMenu = menu;
        shownMenu = serverMenu;
        serverMenu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu source, int slot, ItemStack stack) {
                if (slot < menu.slots.size()) menu.getSlot(slot).set(stack);
            }

            @Override
            public void sendDataChange(AbstractContainerMenu source, int id, int value) {
                menu.setData(id, value);
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu source, ItemStack stack) {
                menu.setCarried(stack);
            }
        });
        minecraft.setScreen(constructor.create(menu, player.getInventory(), opened.title()));
    }

    /** A block event the server level ran, for the client level when the local player is in that level. */
    public static void blockEvent(ServerLevel level, BlockPos pos, Block block, int id, int param) {
        if (Network.localPlayer != null && Network.localPlayer.serverLevel() == level && minecraft.level != null) {
            minecraft.level.blockEvent(pos, block, id, param);
        }
    }

    /** Opens the config screen that the mod registered for the mod list, over the given screen. */
    public static Screen openConfigScreen(Screen parent) {
        IConfigScreenFactory factory = ModLoader.container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("No config screen is registered"));
        Screen screen = factory.createScreen(ModLoader.container, parent);
        minecraft.setScreen(screen);
        return screen;
    }

    /**
     * One frame: what the player looks at, the block entities of the client level through their renderers, the HUD
     * (the action bar's message for 3 seconds, then the mod's layers, unless it is hidden), the screen.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void renderFrame() {
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        lastFrame = graphics;
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        if (minecraft.level != null && minecraft.player != null) {
            pick(partialTick);
            int chunkX = minecraft.player.blockPosition().getX() >> 4;
            int chunkZ = minecraft.player.blockPosition().getZ() >> 4;
            for (int x = chunkX - 1; x <= chunkX + 1; x++) {
                for (int z = chunkZ - 1; z <= chunkZ + 1; z++) {
                    for (BlockEntity entity : List.copyOf(minecraft.level.getChunk(x, z).getBlockEntities().values())) {
                        BlockEntityRenderer renderer = BLOCK_ENTITY_RENDERERS.get(entity.getType());
                        if (renderer != null) {
                            renderer.render(entity, partialTick, new PoseStack(), minecraft.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                        }
                    }
                }
            }
            // The level's render stages, seen from the player's eyes.
            Camera camera = minecraft.gameRenderer.getMainCamera();
            camera.setup(minecraft.level, minecraft.player, false, false, partialTick);
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, new Frustum()));
            }
            // The HUD, unless it is hidden (as the F1 key hides it).
            LocalPlayer player = (LocalPlayer) minecraft.player;
            if (!minecraft.options.hideGui) {
                if (minecraft.level.getGameTime() - player.overlayMessageTime < 60) {
                    graphics.drawCenteredString(minecraft.font, player.overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 72, 0xFFFFFF);
                }
                for (RegisterGuiLayersEvent.Layer layer : GUI_LAYERS) layer.layer().render(graphics, minecraft.getTimer());
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            int mouseX = mouse != null ? mouse[0] : screen.width / 2;
            int mouseY = mouse != null ? mouse[1] : screen.height / 2;
            screen.renderWithTooltip(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        }
    }

    /** A mouse click (press and release) at a point of the open screen, through the screen events as the game does. */
    public static void click(double x, double y, int button) {
        drag(x, y, x, y, button);
    }

    /**
     * The button pressed at a point of the open screen, moved with it held to another point (one drag, when it moved)
     * and released there, through the screen events as the game does.
     */
    public static void drag(double x, double y, double toX, double toY, int button) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) {
            screen.mouseClicked(x, y, button);
        }
        if ((x != toX || y != toY) && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, toX, toY, button, toX - x, toY - y)).isCanceled()) {
            screen.mouseDragged(toX, toY, button, toX - x, toY - y);
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, toX, toY, button)).isCanceled()) {
            screen.mouseReleased(toX, toY, button);
        }
    }

    /** A turn of the mouse wheel over a point of the open screen (positive: up), through the screen event as the game does. */
    public static void scroll(double x, double y, double amount) {
        Screen screen = minecraft.screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, 0, amount)).isCanceled()) {
            screen.mouseScrolled(x, y, 0, amount);
        }
    }

    /** Typed text: each character to the open screen through the screen event, as the game sends typed characters. */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            Screen screen = minecraft.screen;
            if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, 0)).isCanceled()) {
                screen.charTyped(c, 0);
            }
        }
    }

    /** A key press: to the open screen, or else to the key mappings; then the key input event. */
    public static void pressKey(int keyCode) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, 0)).isCanceled()) {
                screen.keyPressed(keyCode, 0, 0);
            }
        } else {
            KeyMapping.click(InputConstants.getKey(keyCode, 0));
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
    }
}
