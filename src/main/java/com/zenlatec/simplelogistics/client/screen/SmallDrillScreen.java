/*
 * Client screen for the drill menu: it draws the panel, a progress bar, a status icon and text, a
 * live 3D view of the drill, and a faded preview of the target item in the first slot. Progress,
 * maximum and state come from the menu each frame. The bar moves smoothly between ticks and is
 * kept from stepping backwards by remembering the last drawn value. State codes are 0 working, 1
 * depleted, 2 obstructed and 3 output full.
 */
package com.zenlatec.simplelogistics.client.screen;

import com.zenlatec.simplelogistics.blockentity.SmallDrillBlockEntity;
import com.zenlatec.simplelogistics.menu.SmallDrillMenu;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

public class SmallDrillScreen extends AbstractContainerScreen<SmallDrillMenu> {
    
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/drill_menu.png");
    private static final ResourceLocation GREEN_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/green_icon.png");
    private static final ResourceLocation RED_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/red_icon.png");
    private static final ResourceLocation YELLOW_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/yellow_icon.png");
    private static final ResourceLocation PROGRESS_BAR_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/progress_bar.png");

    /**
     * Panel size in pixels, cut from the top-left of a 256x256 texture sheet.
     */
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 173;
    /**
     * Moving a label coordinate to this value puts that label far outside the panel.
     */
    private static final int HIDE_LABEL_POS = 1000;

    // Icon Constants
    private static final int ICON_X = 8;
    private static final int ICON_Y = 7;
    private static final int ICON_SIZE = 9;
    // --- Progress Bar Variables ---
    private static final int BAR_X = 67;        // The x-position on the GUI texture
    private static final int BAR_Y = 40;        // The y-position on the GUI texture
    private static final int BAR_WIDTH = 60;    // The width of the progress bar image
    private static final int BAR_HEIGHT = 16;   // The height of the progress bar image

    // 3D MODEL CONSTANTS
    private static final int MODEL_X = 39;
    private static final int MODEL_Y = 48;
    /**
     * Z depth that lifts the 3D drill in front of the flat panel drawn at the back.
     */
    private static final float MODEL_Z = 150.0F;
    private static final float MODEL_SCALE = 22.5F;
    private static final float MODEL_ROT_X = 30.0F;
    private static final float MODEL_ROT_Y = 225.0F;
    private static final float MODEL_OFF_X = -0.5F;
    private static final float MODEL_OFF_Y = -0.5F;
    private static final float MODEL_OFF_Z = -0.5F;
    private static final int MODEL_LIGHT = 0xF000F0;

    // TEXT CONSTANTS
    private static final int STATUS_TEXT_X_OFF = 20;
    private static final int STATUS_TEXT_Y_OFF = 8;
    private static final int COLOR_WORKING = 0x55FF55;
    private static final int COLOR_ERROR = 0xFF5555;
    private static final int COLOR_WARNING = 0xFFFF55;
    private static final int COLOR_DEFAULT = 0xFFFFFF;

    /**
     * Fill colour for the ghost item preview in the first slot.
     */
    private static final int OVERLAY_COLOR = 0xA08B8B8B;
    /**
     * Depth at which that fill is drawn over the ghost item.
     */
    private static final float OVERLAY_Z = 300.0F;

    // --- Progress Bar State ---
    private float lastRenderedProgress = 0.0f;
    /**
     * Maximum seen on the last frame; when it changes the remembered value is cleared.
     */
    private int lastMaxProgress = 0;

    public SmallDrillScreen(SmallDrillMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
        // Only the inventory label's y and the title's x are moved, which is enough to push each
        // label off the panel.
        this.inventoryLabelY = HIDE_LABEL_POS;
        this.titleLabelX = HIDE_LABEL_POS;
    }

    @Override
    protected void init() {
        super.init();
        // Recalculate left/top positions based on the image size
        int screenWidth = this.width;
        int screenHeight = this.height;
        // Centres the panel; a 480-wide screen gives (480 - 176) / 2 = 152.
        this.leftPos = (screenWidth - this.imageWidth) / 2;
        this.topPos = (screenHeight - this.imageHeight) / 2;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        
        int x = leftPos;
        int y = topPos;
        // Drawn first, so the bar, icon and model all sit on top of it.
        guiGraphics.blit(TEXTURE, x, y, 0, 0, imageWidth, imageHeight, 256, 256);

        // Data lookup
        int progress = menu.getProgress();
        int maxProgress = menu.getMaxProgress();
        int state = menu.getState();
        
        // --- RESET LOGIC ---
        if (maxProgress != lastMaxProgress || progress == 0) {
            lastRenderedProgress = 0.0f;
            lastMaxProgress = maxProgress;
        }

        // 1. Calculate Raw Animation (Smooth); state 0 = working
        float visualProgress = progress;
        // partialTick only runs ahead of the synced value while working and started, so a stalled
        // drill shows a still bar.
        if (state == 0 && progress > 0) {
            visualProgress += partialTick; 
        }
        
        // 2. Clamp to Max
        visualProgress = Math.min(visualProgress, maxProgress);

        // 3. Monotonic Solution (No Regression)
        if (visualProgress < lastRenderedProgress && progress > 0) {
            visualProgress = lastRenderedProgress;
        }
        lastRenderedProgress = visualProgress;

        // Checking maxProgress first avoids dividing by zero; for 30 of 60 the fill is 60 * 0.5 =
        // 30 pixels.
        if (maxProgress > 0 && visualProgress > 0) {
            float percentage = visualProgress / maxProgress;
            float filledWidth = BAR_WIDTH * percentage;
            
            // The texture region shares the filled width, so the image is cropped rather than
            // squeezed.
            renderSmoothBar(guiGraphics, PROGRESS_BAR_TEXTURE,
                    x + BAR_X, y + BAR_Y,
                    filledWidth, (float)BAR_HEIGHT,
                    0, 0,
                    filledWidth, (float)BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        }

        // Draw Icon (0 = working, 3 = output full)
        ResourceLocation iconToDraw = switch (state) {
            case 0 -> GREEN_ICON;
            case 3 -> YELLOW_ICON;
            // Depleted, obstructed and any unknown state all show red.
            default -> RED_ICON; 
        };
        guiGraphics.blit(iconToDraw, x + ICON_X, y + ICON_Y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        renderDrillModel(guiGraphics, x + MODEL_X, y + MODEL_Y, partialTick);
    }
    /**
     * Draws the drill's block model and then its block-entity renderer, so the spinning bit and
     * LED appear in the panel. It does nothing if the menu has no block entity or the client is
     * not ready.
     */
    private void renderDrillModel(GuiGraphics gui, int x, int y, float partialTick ) {
        SmallDrillBlockEntity drill = menu.getBlockEntity();
        if (drill == null || minecraft == null) return;

        // Sends GUI geometry already batched before this point, so it is drawn before the model.
        gui.flush();
        gui.pose().pushPose();
        gui.pose().translate(x, y, MODEL_Z);
        // Y is negated because GUI y grows downward while model y grows upward.
        gui.pose().scale(MODEL_SCALE, -MODEL_SCALE, MODEL_SCALE);
        gui.pose().mulPose(Axis.XP.rotationDegrees(MODEL_ROT_X));
        gui.pose().mulPose(Axis.YP.rotationDegrees(MODEL_ROT_Y));
        // Shifts the unit block so its centre, not its corner, sits on the pivot used by the
        // rotations.
        gui.pose().translate(MODEL_OFF_X, MODEL_OFF_Y, MODEL_OFF_Z);

        BlockRenderDispatcher blockRenderer = minecraft.getBlockRenderer();
        BlockState state = drill.getBlockState();
        blockRenderer.renderSingleBlock(state, gui.pose(), gui.bufferSource(), MODEL_LIGHT, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);

        BlockEntityRenderDispatcher beRenderer = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        beRenderer.<SmallDrillBlockEntity>render(drill, partialTick, gui.pose(), gui.bufferSource());

        // Sends the model's geometry out before the pose is popped and before later GUI drawing.
        gui.flush();
        gui.pose().popPose();
    }

    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        super.renderSlot(guiGraphics, slot);

        // An empty first slot shows the menu's target item as a faded preview; a real item in the
        // slot is drawn as usual.
        if (slot.index == 0) {
            if (!slot.hasItem()) {
                ItemStack targetItem = this.menu.getTargetItem();
                if (!targetItem.isEmpty()) {
                    guiGraphics.renderItem(targetItem, slot.x, slot.y);
                    // The fill is raised in depth so it covers the ghost item just drawn.
                    renderColoredOverlay(guiGraphics, slot, OVERLAY_COLOR, OVERLAY_Z);
                }
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Only the inventory title is drawn; the main title is not drawn.
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
        
        // --- Status Text Rendering ---
        int state = menu.getState();
        Component statusText;
        // Any state outside 0 to 3 keeps this colour and gets empty text.
        int color = COLOR_DEFAULT;

        switch (state) {
            case 0 -> {
                statusText = Component.translatable("gui.simplelogistics.status.working");
                color = COLOR_WORKING;
            }
            case 1 -> {
                statusText = Component.translatable("gui.simplelogistics.drill.status.depleted"); 
                color = COLOR_ERROR;
            }
            case 2 -> {
                statusText = Component.translatable("gui.simplelogistics.drill.status.obstructed");
                color = COLOR_ERROR;
            }
            case 3 -> {
                statusText = Component.translatable("gui.simplelogistics.status.output_full");
                color = COLOR_WARNING;
            }
            default -> statusText = Component.empty();
        }

        // Status text sits to the right of the icon
        guiGraphics.drawString(this.font, statusText, STATUS_TEXT_X_OFF, STATUS_TEXT_Y_OFF, color, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Tooltips come after super.render so they are drawn over slots and panel.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    // Helper method for Smooth Scaling (fractional bar width)
    private void renderSmoothBar(GuiGraphics guiGraphics, ResourceLocation texture, 
                                 float x, float y, float width, float height, 
                                 float u, float v, 
                                 float regionWidth, float regionHeight,
                                 int textureWidth, int textureHeight) {
        
        // Use custom GUI texture render type
        RenderType type = getCustomGuiTextured(texture);
        VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(type);
        Matrix4f matrix = guiGraphics.pose().last().pose();

        float u1 = u / textureWidth;
        float u2 = (u + regionWidth) / textureWidth;
        float v1 = v / textureHeight;
        float v2 = (v + regionHeight) / textureHeight;

        // Corners go top-left, bottom-left, bottom-right, top-right, one quad in QUADS mode; white
        // colour leaves the texture unchanged.
        vertexConsumer.addVertex(matrix, x, y, 0);
        vertexConsumer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        vertexConsumer.setUv(u1, v1);
        
        vertexConsumer.addVertex(matrix, x, y + height, 0);
        vertexConsumer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        vertexConsumer.setUv(u1, v2);
        
        vertexConsumer.addVertex(matrix, x + width, y + height, 0);
        vertexConsumer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        vertexConsumer.setUv(u2, v2);
        
        vertexConsumer.addVertex(matrix, x + width, y, 0);
        vertexConsumer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        vertexConsumer.setUv(u2, v1);
    }

    // Helper to create RenderType with specific texture
    private RenderType getCustomGuiTextured(ResourceLocation texture) {
        return RenderType.create("gui_textured_custom",
                DefaultVertexFormat.POSITION_TEX_COLOR,
                VertexFormat.Mode.QUADS,
                1536,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .createCompositeState(false));
    }

    /**
     * Fills the 16x16 item area of a slot at the given depth; push and pop keep the depth shift
     * from reaching later drawing.
     */
    private void renderColoredOverlay(GuiGraphics guiGraphics, Slot slot, int color, float z) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, z);
        guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, color);
        guiGraphics.pose().popPose();
    }
}
