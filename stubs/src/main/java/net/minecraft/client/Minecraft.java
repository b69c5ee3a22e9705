// Stand-in for Minecraft's Minecraft, written from the mod's own calls; not the real code.
package net.minecraft.client;

import java.io.File;
import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

// The client singleton: the last one made is the instance (one is made on first use if none
// was). The host sets player, level and hitResult; setScreen opens a screen by initialising it
// at the window's scaled size.
public class Minecraft {
    /**
     * Fixed to false in this stub, whereas the game sets it from the operating system it runs on.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public Player player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    // The run folder the host was started in (the start command: run/).
    public final File gameDirectory = new File(System.getProperty("host.run", "."));
    private final Window window = new Window(854, 480, 2);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final SkinManager skinManager = new SkinManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    private final DeltaTracker timer = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaTicks() {
            // Both timer methods return a fixed 1.0 here. The game's timer reports the ticks
            // actually elapsed since the last frame and the fraction of the current tick.
            return 1.0F;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 1.0F;
        }
    };

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            new Minecraft();
        }
        return instance;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        // A null screen simply closes the current one here. The game instead opens its title
        // screen when no level is loaded.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager();

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return modelManager.getAtlas(location)::getSprite;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    // Connected while there is a player.
    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    public void execute(Runnable task) {
        // The task runs at once on the caller's thread. The game runs it directly only on its own
        // client thread and queues it when called from another thread.
        task.run();
    }
}
