// Stand-in for Minecraft's RenderStateShard, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// Shards carry nothing: their name and setup and clear actions are not kept, as nothing is drawn.
public abstract class RenderStateShard {
    public static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_SHADER = new ShaderStateShard(ShaderInstance::new);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard(ShaderInstance::new);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard(ShaderInstance::new);
    public static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard(ShaderInstance::new);
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(ShaderInstance::new);
    public static final ShaderStateShard POSITION_COLOR_TEX_LIGHTMAP_SHADER = new ShaderStateShard(ShaderInstance::new);
    public static final RenderStateShard NO_TRANSPARENCY = new Simple("no_transparency");
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new Simple("translucent_transparency");
    public static final RenderStateShard LIGHTNING_TRANSPARENCY = new Simple("lightning_transparency");
    public static final RenderStateShard NO_CULL = new Simple("no_cull");
    public static final RenderStateShard LIGHTMAP = new Simple("lightmap");
    public static final RenderStateShard OVERLAY = new Simple("overlay");
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    public static final RenderStateShard COLOR_WRITE = new Simple("color_write");
    public static final RenderStateShard DEPTH_WRITE = new Simple("depth_write");
    public static final RenderStateShard COLOR_DEPTH_WRITE = new Simple("color_depth_write");
    public static final LayeringStateShard POLYGON_OFFSET_LAYERING = new LayeringStateShard("polygon_offset_layering", () -> {}, () -> {});
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", () -> {}, () -> {});
    public static final RenderStateShard ITEM_ENTITY_TARGET = new Simple("item_entity_target");

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
    }

    private static class Simple extends RenderStateShard {
        Simple(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        /**
         * Texture, blur and mipmap are dropped, while the game's shard sets this texture for the
         * shader at setup.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The supplier is never called, so the shader fields above never create a ShaderInstance;
         * the game's shard sets this shader at setup.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> {}, () -> {});
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LineStateShard extends RenderStateShard {
        /**
         * Width is ignored, unlike the game, which sets the line width at setup.
         */
        public LineStateShard(OptionalDouble width) {
            super("line_width", () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The function is dropped, unlike the game's shard, which applies it as the depth function
         * at setup.
         */
        public DepthTestStateShard(String name, int function) {
            super("depth_test", () -> {}, () -> {});
        }
    }
}
