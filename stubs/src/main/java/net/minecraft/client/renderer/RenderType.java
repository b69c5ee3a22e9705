// Stand-in for Minecraft's RenderType, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(true));
    private static final RenderType CUTOUT_MIPPED = create("cutout_mipped", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(true));
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(true));
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 256, CompositeState.builder().createCompositeState(false));
    private static final RenderType GUI_OVERLAY = create("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(false));

    /**
     * Format, mode, buffer size and the crumbling and sort flags are dropped, while the game's
     * RenderType keeps them for its buffers.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {
        };
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType guiOverlay() {
        return GUI_OVERLAY;
    }

    /**
     * The texture is ignored and each call builds a new instance, so two calls never return the
     * same object; the game memoizes these per texture and draws with that texture.
     */
    public static RenderType entityCutout(ResourceLocation texture) {
        return create("entity_cutout", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(true));
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return create("entity_translucent_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(true));
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return create("entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(false));
    }

    public static final class CompositeState {
        private CompositeState() {
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            public CompositeStateBuilder setShaderState(ShaderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setTextureState(TextureStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setCullState(RenderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setLightmapState(RenderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setOverlayState(RenderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setLayeringState(LayeringStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setOutputState(RenderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setLineState(LineStateShard shard) {
                return this;
            }

            /**
             * Every setter above drops its shard and this drops the outline flag, so each state
             * built here is empty, unlike the game's, which records them all.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
