/*
 * Draws the drill menu screen: the background, a progress bar that moves between ticks, a status
 * icon and status text picked by the menu's state number, a rotated preview of the drill's block
 * entity, and placeholder images in empty slots. Each frame, renderBg reads progress, max progress
 * and state from the menu. It keeps lastRenderedProgress and lastMaxProgress between frames so the
 * bar does not step backwards during one run. Subclasses must supply the state 1 error text and
 * may override the state 2 text, which is empty by default.
 */
package com.zenlatec.simplelogistics.content.mining.client;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillMenu;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public abstract class AbstractDrillScreen<T extends AbstractDrillMenu> extends AbstractContainerScreen<T> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/drill_menu.png");
    private static final ResourceLocation GREEN_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/green_icon.png");
    private static final ResourceLocation RED_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/red_icon.png");
    private static final ResourceLocation YELLOW_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics",
            "textures/gui/yellow_icon.png");
    private static final ResourceLocation PROGRESS_BAR_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "simplelogistics", "textures/gui/progress_bar.png");
    private static final ResourceLocation UPGRADE_SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "simplelogistics", "textures/gui/upgrade_slot.png");

    // Screen Constants
    private static final int OFFSET_X = 23;
    private static final int GUI_WIDTH = 199;
    private static final int GUI_HEIGHT = 173;
    /**
     * A coordinate far outside the panel, used to push the default labels out of the visible area.
     */
    private static final int HIDE_LABEL_POS = 1000;

    // Status Icon Coordinates
    private static final int ICON_X = 31;
    private static final int ICON_Y = 7;
    private static final int ICON_SIZE = 9;

    // Progress Bar Coordinates
    private static final int BAR_X = 90;
    private static final int BAR_Y = 40;
    private static final int BAR_WIDTH = 60;
    private static final int BAR_HEIGHT = 16;

    // Model Rendering Coordinates
    private static final int MODEL_X = 62;
    private static final int MODEL_Y = 48;
    private static final float MODEL_Z = 150f;
    private static final float MODEL_SCALE = 22.5f;
    private static final float MODEL_ROT_X = 30f;
    private static final float MODEL_ROT_Y = 225f;
    private static final float MODEL_OFF_X = -0.5f;
    private static final float MODEL_OFF_Y = -0.5f;
    private static final float MODEL_OFF_Z = -0.5f;

    // Status Text Offsets
    private static final int STATUS_TEXT_X_OFF = 43;
    private static final int STATUS_TEXT_Y_OFF = 8;

    // Overlay Constants
    private static final int OVERLAY_COLOR = 0xA08B8B8B;
    private static final float OVERLAY_Z = 300.0f;

    /**
     * Bar fill drawn in the previous frame, in progress units. renderBg uses it to stop the bar
     * shrinking while progress lags behind the interpolated value.
     */
    private float lastRenderedProgress = 0.0f;
    /**
     * Max progress seen last frame. A change means a new run has started, so lastRenderedProgress
     * is reset.
     */
    private int lastMaxProgress = 0;

    public AbstractDrillScreen(T pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
        this.inventoryLabelY = HIDE_LABEL_POS;
        this.titleLabelX = HIDE_LABEL_POS;
        // Moves the label right by the same OFFSET_X that init subtracts from leftPos.
        this.inventoryLabelX += OFFSET_X;
    }

    /**
     * Status text for state 1, drawn in red by renderLabels.
     */
    protected abstract Component getErrorText();

    /**
     * Status text for state 2, also drawn red. It is empty unless a subclass overrides it.
     */
    protected Component getNotEnoughBlocksText() {
        return Component.empty();
    }

    @Override
    protected void init() {
        super.init();
        // Centres a 176-wide area and then moves it left by OFFSET_X. For example, a width of 400
        // gives (400 - 176) / 2 - 23 = 89.
        this.leftPos = (this.width - 176) / 2 - OFFSET_X;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.blit(TEXTURE, x, y, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);

        int progress = this.menu.getProgress();
        int maxProgress = this.menu.getMaxProgress();
        int state = this.menu.getState();

        // A new max or a zero progress starts a new run, so the monotonic floor is cleared.
        // Without this reset the bar would stay full after a cycle ends.
        if (maxProgress != this.lastMaxProgress || progress == 0) {
            this.lastRenderedProgress = 0.0f;
            this.lastMaxProgress = maxProgress;
        }

        float visualProgress = progress;
        // Only in state 0 (working), and only after progress has started, does the bar move ahead
        // by partialTick. This makes it move smoothly between server updates.
        if (state == 0 && progress > 0) {
            visualProgress += partialTick;
        }

        // Clamped to max so interpolation never overfills the bar. The floor check then holds the
        // previous frame's value. For example, if 30.9 was drawn and the next frame has progress
        // 30 with partialTick 0.1, it draws 30.9 instead of 30.1.
        visualProgress = Math.min(visualProgress, maxProgress);
        if (visualProgress < this.lastRenderedProgress && progress > 0) {
            visualProgress = this.lastRenderedProgress;
        }
        this.lastRenderedProgress = visualProgress;

        if (maxProgress > 0 && visualProgress > 0) {
            // Fraction of BAR_WIDTH, kept as a float for sub-pixel fill. For example, 30.5 of 120
            // gives 60 × 0.254 ≈ 15.25 px. The same width is passed as the texture region, so the
            // texture is cropped rather than stretched.
            float filledWidth = BAR_WIDTH * (visualProgress / (float) maxProgress);
            renderSmoothBar(guiGraphics,
                    PROGRESS_BAR_TEXTURE,
                    x + BAR_X, y + BAR_Y,
                    filledWidth, BAR_HEIGHT,
                    0, 0,
                    filledWidth, BAR_HEIGHT,
                    BAR_WIDTH, BAR_HEIGHT
            );
        }

        // State 0 uses green and state 3 (output full) uses yellow. Every other state, including
        // unknown ones, uses red.
        ResourceLocation iconToDraw = switch (state) {
            case 0 -> GREEN_ICON;
            case 3 -> YELLOW_ICON;
            default -> RED_ICON;
        };
        guiGraphics.blit(iconToDraw, x + ICON_X, y + ICON_Y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        UIUtils.renderBlockEntityPreview(
                guiGraphics,
                this.menu.getBlockEntity(),
                x + MODEL_X, y + MODEL_Y,
                MODEL_Z,
                MODEL_SCALE,
                MODEL_ROT_X, MODEL_ROT_Y,
                MODEL_OFF_X, MODEL_OFF_Y, MODEL_OFF_Z,
                partialTick
        );
    }
    
    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // The upgrade backdrop for slots 1 and 2 is drawn before super, so an inserted item would
        // cover it. It is drawn only while the slot is empty.
        if ((slot.index == 1 || slot.index == 2) && !slot.hasItem()) {
            guiGraphics.blit(UPGRADE_SLOT_TEXTURE, slot.x, slot.y, 0.0F, 0.0F, 16, 16, 16, 16);
        }
        super.renderSlot(guiGraphics, slot);

        // When slot 0 is empty, the menu's target item is drawn as a ghost and covered by an
        // OVERLAY_COLOR fill.
        if (slot.index == 0 && !slot.hasItem()) {
            ItemStack targetItem = this.menu.getTargetItem();
            if (!targetItem.isEmpty()) {
                guiGraphics.renderItem(targetItem, slot.x, slot.y);
                guiGraphics.pose().pushPose();
                // Raises the fill to z 300 so it is drawn over the item rendered just before, not
                // under it.
                guiGraphics.pose().translate(0.0F, 0.0F, OVERLAY_Z);
                guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, OVERLAY_COLOR);
                guiGraphics.pose().popPose();
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Uses inventoryLabelX/Y as set in the constructor, with Y at HIDE_LABEL_POS.
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);

        // Text and colour follow the same state numbers as the icon in renderBg. The default case
        // draws empty white text.
        int state = this.menu.getState();
        Component statusText;
        int color;
        switch (state) {
            case 0:
                statusText = Component.translatable("gui.simplelogistics.status.working");
                color = 0x55FF55;
                break;
            case 1:
                statusText = getErrorText();
                color = 0xFF5555;
                break;
            case 2:
                statusText = getNotEnoughBlocksText();
                color = 0xFF5555;
                break;
            case 3:
                statusText = Component.translatable("gui.simplelogistics.status.output_full");
                color = 0xFFFF55;
                break;
            default:
                statusText = Component.empty();
                color = 0xFFFFFF;
                break;
        }
        // These coordinates are relative to the panel's top-left corner, because labels are drawn
        // in panel space.
        guiGraphics.drawString(this.font, statusText, STATUS_TEXT_X_OFF, STATUS_TEXT_Y_OFF, color, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it appears on top of the background, slots
        // and labels.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
    
    private void renderSmoothBar(GuiGraphics guiGraphics, ResourceLocation texture, float x, float y, float width, float height, float u, float v, float regionWidth, float regionHeight, int textureWidth, int textureHeight) {
        // A textured, translucent quad type with float positions, so the bar can use fractional
        // widths. GuiGraphics.blit only takes whole pixels.
        RenderType renderType = RenderType.create(
            "gui_textured_custom",
            DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS,
            1536,
            RenderType.CompositeState.builder()
                .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader))
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                .createCompositeState(false)
        );
        VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(renderType);
        // Uses the current pose so that any active GUI transforms also apply to the bar.
        Matrix4f matrix = guiGraphics.pose().last().pose();

        // Changes texel offsets into 0–1 UVs. For example, a region of 15.25 on a 60-wide texture
        // gives u2 ≈ 0.254.
        float u1 = u / textureWidth;
        float u2 = (u + regionWidth) / textureWidth;
        float v1 = v / textureHeight;
        float v2 = (v + regionHeight) / textureHeight;

        // The four corners go top-left, bottom-left, bottom-right, top-right, each in white so the
        // texture's own colours show.
        vertexConsumer.addVertex(matrix, x, y, 0).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u1, v1);
        vertexConsumer.addVertex(matrix, x, y + height, 0).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u1, v2);
        vertexConsumer.addVertex(matrix, x + width, y + height, 0).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u2, v2);
        vertexConsumer.addVertex(matrix, x + width, y, 0).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u2, v1);
    }
}
