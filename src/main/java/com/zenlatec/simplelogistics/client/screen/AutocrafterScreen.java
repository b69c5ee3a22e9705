/*
 * Client screen for the autocrafter container. Each frame it draws the background, a grid of
 * output-slot frames sized to the active recipe's output count, a progress bar smoothed between
 * server updates, a state icon and status text, and ghost items that show what each empty slot
 * expects. Buttons send payloads to the server to set the target item and crafting mode, and
 * copy/paste moves those settings through a static client-side tag. Two selection overlays, when
 * visible, receive clicks and keys first, and they suppress the screen's own hover highlights and
 * tooltips. Two fields carry progress state from one frame to the next.
 */
package com.zenlatec.simplelogistics.client.screen;

import com.zenlatec.simplelogistics.client.gui.widget.ButtonColor;
import com.zenlatec.simplelogistics.client.gui.widget.ButtonIcon;
import com.zenlatec.simplelogistics.client.gui.widget.ButtonWidget;
import com.zenlatec.simplelogistics.client.overlay.GlobalMessageOverlay;
import com.zenlatec.simplelogistics.client.overlay.ItemSelectionOverlay;
import com.zenlatec.simplelogistics.client.overlay.RecipeSelectionOverlay;
import com.zenlatec.simplelogistics.item.SpeedUpgradeItem;
import com.zenlatec.simplelogistics.menu.AutocrafterMenu;
import com.zenlatec.simplelogistics.network.SetAutocrafterItemPayload;
import com.zenlatec.simplelogistics.network.SetAutocrafterModePayload;
import com.zenlatec.simplelogistics.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.recipe.AutocrafterRecipeCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Slot indices are read with fixed meanings throughout: 0-11 are ingredient slots, 12 is the main
 * output, 13-16 are upgrade slots, and extra outputs are recognised by their ExtraOutputSlot type.
 */
public class AutocrafterScreen extends AbstractContainerScreen<AutocrafterMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/autocrafter_menu.png");
    private static final ResourceLocation SWITCH_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/switch_recipe_button.png");
    private static final ResourceLocation CONFIG_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/config_button.png");

    private static final ResourceLocation PROGRESS_BAR_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/progress_bar.png");

    private static final ResourceLocation GREEN_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/green_icon.png");
    private static final ResourceLocation RED_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/red_icon.png");
    private static final ResourceLocation YELLOW_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/yellow_icon.png");

    private static final ResourceLocation UPGRADE_SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/upgrade_slot.png");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot.png");
    private static final ResourceLocation SLOT_WITH_CHANCE_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot_with_chance.png");

    /**
     * The image is 224 wide, but the frame is centred as if it were 176 wide and then shifted left
     * by this amount, while the labels are shifted right by the same amount to stay over the
     * original area.
     */
    private static final int OFFSET_X = 23;

    /**
     * Progress bar geometry in pixels relative to the screen origin; the fill math uses BAR_WIDTH
     * and BAR_HEIGHT.
     */
    private static final int BAR_X = 105;
    private static final int BAR_Y = 46;
    private static final int BAR_WIDTH = 48;
    private static final int BAR_HEIGHT = 16;

    /**
     * Position and size of the state icon drawn next to the status text.
     */
    private static final int ICON_X = 31;
    private static final int ICON_Y = 7;
    private static final int ICON_SIZE = 9;

    /**
     * Static, so one copied configuration is shared by every autocrafter screen opened in this
     * client. It is null until Copy is pressed, and Paste checks for that. It holds "OutputItem"
     * (only when an output is set), "RecipeIndex" and "SingleRecipeMode".
     */
    public static CompoundTag clipboard = null;

    private RecipeSwitchButton switchButton;
    private ConfigMenuButton configButton;
    private ButtonWidget copyButton;
    private ButtonWidget pasteButton;
    private ButtonWidget oneModeButton;
    private ButtonWidget fastModeButton;

    /**
     * Kept across frames so the bar never moves backwards when an interpolated frame ran ahead of
     * the next synced progress value; see renderBg.
     */
    private float lastRenderedProgress = 0;
    private int lastMaxProgress = 0;

    private ItemSelectionOverlay itemSelector;
    private RecipeSelectionOverlay recipeSelector;

    /**
     * Label Y becomes 200 - 94 = 106, placing the inventory title just above the player inventory
     * rows of the taller image.
     */
    public AutocrafterScreen(AutocrafterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 224;
        this.imageHeight = 200;
        this.inventoryLabelY = this.imageHeight - 94;

        this.titleLabelX += OFFSET_X;
        this.inventoryLabelX += OFFSET_X;
    }

    @Override
    protected void init() {
        super.init();

        // Example: width 480 gives centeredLeft = (480 - 176) / 2 = 152 and leftPos = 129,
        // replacing the value super.init computed from the 224-pixel image width.
        int centeredLeft = (this.width - 176) / 2;
        this.leftPos = centeredLeft - OFFSET_X;

        // Choosing an item sends it to the server for this block. The filter offers only items
        // that have at least one recipe in the client recipe cache.
        this.itemSelector = new ItemSelectionOverlay(this, this.font, (selectedStack) -> {
            PacketDistributor.sendToServer(new SetAutocrafterItemPayload(this.menu.getBlockPos(), selectedStack));
        }, (stack) -> !AutocrafterRecipeCache.getRecipesFor(stack).isEmpty());

        // Receives the menu so it can list the recipes that the menu reports.
        this.recipeSelector = new RecipeSelectionOverlay(this, this.menu, this.font);

        // Opens the recipe overlay. The button starts hidden, and render shows it only while the
        // menu reports more than one valid recipe.
        this.switchButton = this.addRenderableWidget(new RecipeSwitchButton(leftPos + 105, topPos + 81, (btn) -> {
            recipeSelector.setVisible(true);
        }));

        // Opens the item overlay. Its X position is reset every frame in renderBg according to how
        // many output frames are drawn.
        this.configButton = this.addRenderableWidget(new ConfigMenuButton(leftPos + 135, topPos + 81, (btn) -> {
            itemSelector.setVisible(true);
        }));

        this.switchButton.visible = false;

        // Copy button. It is registered with addWidget, not addRenderableWidget, so it receives
        // input but is drawn from renderBg together with the background, beneath the slots.
        this.copyButton = new ButtonWidget(
                this.leftPos + 7, this.topPos + 85,
                18, 18,
                ButtonColor.GRAY,
                ButtonIcon.COPY,
                0xFF404040,
                Component.empty(),
                (btn) -> {
                    if (this.minecraft != null) {
                        this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    }

                    CompoundTag tag = new CompoundTag();
                    // The output item is saved only when present, so paste reads the key's absence
                    // as "no item" and sends an empty stack.
                    if (!this.menu.getOutputItem().isEmpty()) {
                        tag.put("OutputItem", this.menu.getOutputItem().saveOptional(this.minecraft.level.registryAccess()));
                    }

                    // The recipe index and mode are always written, even when no output item is
                    // set.
                    tag.putInt("RecipeIndex", this.menu.getCurrentRecipeIndex());
                    tag.putBoolean("SingleRecipeMode", this.menu.isSingleRecipeMode());

                    clipboard = tag;

                    GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.copied").withStyle(ChatFormatting.GREEN));
                }
        );
        this.addWidget(copyButton);

        // Paste button; like Copy, it is drawn in renderBg.
        this.pasteButton = new ButtonWidget(
                this.leftPos + 7, this.topPos + 104,
                18, 18,
                ButtonColor.GRAY,
                ButtonIcon.PASTE,
                0xFF404040,
                Component.empty(),
                (btn) -> {
                    if (this.minecraft != null) {
                        this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    }

                    // With no clipboard, nothing is sent and only the red message is shown.
                    if (clipboard != null) {
                        ItemStack item = ItemStack.EMPTY;
                        if (clipboard.contains("OutputItem")) {
                            item = ItemStack.parseOptional(this.minecraft.level.registryAccess(), clipboard.getCompound("OutputItem"));
                        }
                        // getInt returns 0 when the key is missing, so a tag without it selects
                        // recipe index 0.
                        int index = clipboard.getInt("RecipeIndex");

                        // The item is sent first, then the mode, then the recipe index. The index
                        // is sent through the container button-click packet, using the index as
                        // the button id.
                        PacketDistributor.sendToServer(new SetAutocrafterItemPayload(this.menu.getBlockPos(), item));

                        // The mode is sent only when the key is present.
                        if (clipboard.contains("SingleRecipeMode")) {
                            PacketDistributor.sendToServer(new SetAutocrafterModePayload(this.menu.getBlockPos(), clipboard.getBoolean("SingleRecipeMode")));
                        }

                        if (this.minecraft.gameMode != null) {
                            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, index);
                        }

                        GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.pasted").withStyle(ChatFormatting.GREEN));
                    } else {
                        GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.paste_empty").withStyle(ChatFormatting.RED));
                    }
                }
        );
        this.addWidget(pasteButton);

        // Single-recipe mode button. It sends a packet only when the mode would actually change,
        // so clicking the active mode does nothing and plays no sound. Its colours are refreshed
        // every frame in render.
        this.oneModeButton = this.addRenderableWidget(new ButtonWidget(
                this.leftPos + 199, this.topPos + 5,
                18, 18,
                ButtonColor.GRAY_SELECTED,
                ButtonIcon.ONE,
                0xFFFFFFFF,
                Component.empty(),
                (btn) -> {
                    if (!this.menu.isSingleRecipeMode()) {
                        if (this.minecraft != null) {
                            this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                        }
                        PacketDistributor.sendToServer(new SetAutocrafterModePayload(this.menu.getBlockPos(), true));
                    }
                }
        ).withTooltip(
                Component.translatable("gui.simplelogistics.mode.single")
                        .append(Component.literal("\n"))
                        .append(Component.translatable("gui.simplelogistics.mode.single.desc"))
        ));

        // Fast mode button; it mirrors the single button and sends false only when single mode is
        // currently on.
        this.fastModeButton = this.addRenderableWidget(new ButtonWidget(
                this.leftPos + 199, this.topPos + 25,
                18, 18,
                ButtonColor.GRAY,
                ButtonIcon.FAST,
                0xFF404040,
                Component.empty(),
                (btn) -> {
                    if (this.menu.isSingleRecipeMode()) {
                        if (this.minecraft != null) {
                            this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                        }
                        PacketDistributor.sendToServer(new SetAutocrafterModePayload(this.menu.getBlockPos(), false));
                    }
                }
        ).withTooltip(
                Component.translatable("gui.simplelogistics.mode.fast")
                        .append(Component.literal("\n"))
                        .append(Component.translatable("gui.simplelogistics.mode.fast.desc"))
        ));
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Sets the textured shader and resets the tint so earlier colour changes do not tint the
        // background.
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int x = this.leftPos;
        int y = this.topPos;

        // Draws the whole 256x256 texture sheet at the screen origin.
        guiGraphics.blit(TEXTURE, x, y, 0, 0, 256, 256, 256, 256);
        // Drawn here rather than as renderable widgets so they sit on the background layer.
        if (copyButton != null) copyButton.render(guiGraphics, mouseX, mouseY, partialTick);
        if (pasteButton != null) pasteButton.render(guiGraphics, mouseX, mouseY, partialTick);

        // Without an active recipe, a single output frame is drawn even if extra outputs are
        // listed.
        int numOutputs = 1;
        AutocrafterRecipe activeRecipe = this.menu.getActiveRecipe();
        List<ItemStack> expectedExtras = this.menu.getExpectedExtraOutputs();

        if (activeRecipe != null) {
            numOutputs = 1 + expectedExtras.size();
        }

        // Rounds an odd output count up to an even number so the grid fills whole rows, then caps
        // it at 6. Example: 1 main plus 2 extras = 3, which becomes 4 frames; 1 output stays 1; 1
        // plus 6 extras = 7, which becomes 8 and is capped at 6.
        int slotsToDraw = (numOutputs <= 1) ? 1 : (numOutputs % 2 == 0 ? numOutputs : numOutputs + 1);
        slotsToDraw = Math.min(slotsToDraw, 6);

        // When a third row of frames is drawn, the frame at (157, 82) covers the button's usual
        // spot at 156, so the button moves left to 135.
        this.configButton.setX(this.leftPos + (slotsToDraw > 4 ? 135 : 156));

        // Two columns by three rows of slot positions. Each 18-pixel frame is drawn one pixel up
        // and to the left to surround the 16-pixel slot.
        int[] slotXs = {157, 175, 157, 175, 157, 175};
        int[] slotYs = {46, 46, 64, 64, 82, 82};

        for (int i = 0; i < slotsToDraw; i++) {
            // Frame 0 takes the main result's chance and later frames take the additional results
            // in order. A frame beyond that list, such as the padding frame added when rounding
            // up, keeps 1.0.
            float chance = 1.0f;
            if (activeRecipe != null) {
                if (i == 0) {
                    chance = activeRecipe.getResultChance();
                } else {
                    int eIdx = i - 1;
                    if (eIdx < activeRecipe.getAdditionalResults().size()) {
                        chance = activeRecipe.getAdditionalResults().get(eIdx).chance();
                    }
                }
            }

            // Any output with less than a 100% chance gets the distinct frame texture.
            ResourceLocation textureToRender = (chance < 1.0f) ? SLOT_WITH_CHANCE_TEXTURE : SLOT_TEXTURE;

            guiGraphics.blit(textureToRender, this.leftPos + slotXs[i] - 1, this.topPos + slotYs[i] - 1, 0, 0, 18, 18, 18, 18);
        }

        int progress = this.menu.getProgress();
        int maxProgress = this.menu.getMaxProgress();
        int state = this.menu.getCraftingState();

        // A new recipe duration or a restart from zero clears the remembered value, so the bar may
        // drop back to empty.
        if (maxProgress != lastMaxProgress || progress == 0) {
            lastRenderedProgress = 0;
            lastMaxProgress = maxProgress;
        }

        // While working (state 3), the fraction of the current tick is added so the fill grows
        // smoothly between synced ticks.
        float visualProgress = (float) progress;
        if (state == 3 && progress > 0) {
            visualProgress += partialTick;
        }

        // Clamped to maxProgress so the ratio never exceeds 1.
        visualProgress = Math.min(visualProgress, maxProgress);

        // Example: progress 10 with partialTick 0.8 draws 10.8. If the next frame still sees
        // progress 10 with partialTick 0.1, it would draw 10.1, so 10.8 is held instead.
        if (visualProgress < lastRenderedProgress && progress > 0) {
            visualProgress = lastRenderedProgress;
        }

        lastRenderedProgress = visualProgress;

        // Skipping when maxProgress is 0 avoids dividing by zero. Example: max 100 with visual
        // progress 50 gives a ratio of 0.5 and a 24-pixel fill.
        if (maxProgress > 0 && visualProgress > 0) {
            float progressRatio = visualProgress / maxProgress;
            float filledWidth = BAR_WIDTH * progressRatio;

            int barScreenX = this.leftPos + 105;
            int barScreenY = y + 46;

            // The source region width equals the filled width, so the bar texture is cropped from
            // the left rather than squeezed. Floats let the fill advance by fractions of a pixel.
            renderSmoothBar(guiGraphics, PROGRESS_BAR_TEXTURE,
                    barScreenX, barScreenY,
                    filledWidth, (float) BAR_HEIGHT,
                    0, 0,
                    filledWidth, (float) BAR_HEIGHT,
                    BAR_WIDTH, BAR_HEIGHT);
        }

        // States 3 and 2 get green and yellow; every other state, including unknown values, gets
        // red.
        ResourceLocation iconToDraw = switch (state) {
            case 3 -> GREEN_ICON;
            case 2 -> YELLOW_ICON;
            default -> RED_ICON;
        };

        guiGraphics.blit(iconToDraw, this.leftPos + ICON_X, y + ICON_Y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Emits one textured quad straight into the graphics buffer source, using float coordinates
     * that blit cannot take. Vertices go top-left, bottom-left, bottom-right, top-right, and each
     * texture coordinate is normalised by the texture size.
     */
    private void renderSmoothBar(GuiGraphics guiGraphics, ResourceLocation texture, float x, float y, float width, float height, float u, float v, float regionWidth, float regionHeight, int textureWidth, int textureHeight) {
        RenderType type = getCustomGuiTextured(texture);

        VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(type);
        Matrix4f matrix = guiGraphics.pose().last().pose();

        // Example: u = 0, regionWidth = 24 and textureWidth = 48 give u1 = 0 and u2 = 0.5, so the
        // left half of the bar image is used.
        float u1 = u / textureWidth;
        float u2 = (u + regionWidth) / textureWidth;
        float v1 = v / textureHeight;
        float v2 = (v + regionHeight) / textureHeight;

        vertexConsumer.addVertex(matrix, x, y, 0).setColor(1f, 1f, 1f, 1f).setUv(u1, v1);
        vertexConsumer.addVertex(matrix, x, y + height, 0).setColor(1f, 1f, 1f, 1f).setUv(u1, v2);
        vertexConsumer.addVertex(matrix, x + width, y + height, 0).setColor(1f, 1f, 1f, 1f).setUv(u2, v2);
        vertexConsumer.addVertex(matrix, x + width, y, 0).setColor(1f, 1f, 1f, 1f).setUv(u2, v1);
    }

    /**
     * Builds a quad render type bound to the given texture, with the position-tex-colour shader,
     * translucent blending and less-or-equal depth testing. Texture blur and mipmapping are off. A
     * new instance is created on every call.
     */
    private RenderType getCustomGuiTextured(ResourceLocation texture) {
        return RenderType.create(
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
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Widget state is updated before drawing so this frame already reflects the latest synced
        // mode and recipe count.
        this.switchButton.visible = this.menu.getValidRecipeCount() > 1;

        boolean isSingle = this.menu.isSingleRecipeMode();
        this.oneModeButton.setButtonColor(isSingle ? ButtonColor.GRAY_SELECTED : ButtonColor.GRAY);
        this.oneModeButton.setIconTintColor(isSingle ? 0xFFFFFFFF : 0xFF404040);

        this.fastModeButton.setButtonColor(!isSingle ? ButtonColor.GRAY_SELECTED : ButtonColor.GRAY);
        this.fastModeButton.setIconTintColor(!isSingle ? 0xFFFFFFFF : 0xFF404040);

        renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        boolean isAnyOverlayVisible = (itemSelector != null && itemSelector.isVisible()) || (recipeSelector != null && recipeSelector.isVisible());

        // While an overlay is open, the screen is drawn with mouse coordinates of -1, so no slot
        // or widget shows a hover state beneath it.
        if (isAnyOverlayVisible) {
            super.render(guiGraphics, -1, -1, partialTick);
        } else {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // The overlays are drawn after the screen so they appear on top.
        if (itemSelector != null && itemSelector.isVisible()) {
            itemSelector.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        if (recipeSelector != null && recipeSelector.isVisible()) {
            recipeSelector.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Slot and item tooltips are suppressed while an overlay covers the screen.
        if (!isAnyOverlayVisible) {
            renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the screen origin, as the container screen translates
        // before calling this method.
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);

        ItemStack outputStack = this.menu.getOutputItem();
        // The configured output is shown as an icon at (31, 26) with its name to the right,
        // vertically centred on the icon.
        if (!outputStack.isEmpty()) {
            int iconX = 31;
            int iconY = 26;
            guiGraphics.renderFakeItem(outputStack, iconX, iconY);
            guiGraphics.drawString(this.font, outputStack.getHoverName(), iconX + 18, iconY + 4, 0x404040, false);
        }

        int state = this.menu.getCraftingState();
        Component statusText;
        int color;

        // Maps each crafting-state code to a status message and colour; an unknown code draws
        // empty text.
        switch (state) {
            case 0 -> {
                statusText = Component.translatable("gui.simplelogistics.status.no_recipe");
                color = 0xFF5555;
            }
            case 1 -> {
                statusText = Component.translatable("gui.simplelogistics.status.missing_ingredients");
                color = 0xFF5555;
            }
            case 2 -> {
                statusText = Component.translatable("gui.simplelogistics.status.output_full");
                color = 0xFFFF55;
            }
            case 3 -> {
                statusText = Component.translatable("gui.simplelogistics.status.working");
                color = 0x55FF55;
            }
            case 4 -> {
                statusText = Component.translatable("gui.simplelogistics.status.redstone_disabled");
                color = 0xFF5555;
            }
            case 5 -> {
                statusText = Component.translatable("gui.simplelogistics.status.missing_upgrade");
                color = 0xFF5555;
            }
            default -> {
                statusText = Component.empty();
                color = 0xFFFFFF;
            }
        }

        guiGraphics.drawString(this.font, statusText, 43, 8, color, false);

        // For state 5, the required upgrade items are drawn as icons 18 pixels apart, starting 4
        // pixels after the status text. renderTooltip repeats the same layout to hit-test them.
        if (state == 5) {
            AutocrafterRecipe recipe = this.menu.getActiveRecipe();
            if (recipe != null) {
                int startX = 43 + this.font.width(statusText) + 4;
                int startY = 5;

                for (Item upgradeItem : recipe.getRequiredUpgrades()) {
                    guiGraphics.renderFakeItem(new ItemStack(upgradeItem), startX, startY);
                    startX += 18;
                }
            }
        }
    }

    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // Empty upgrade slots show a placeholder image.
        if (slot.index >= 13 && slot.index <= 16 && !slot.hasItem()) {
            guiGraphics.blit(UPGRADE_SLOT_TEXTURE, slot.x, slot.y, 0, 0, 16, 16, 16, 16);
        }

        AutocrafterRecipe recipe = this.menu.getActiveRecipe();

        // The recipe's ingredient list is indexed by slot index, so it must cover indices 0-11. An
        // occupied slot holding the wrong item, or fewer than the required count, is tinted red at
        // z 10, under the item that super then draws.
        if (recipe != null && slot.index >= 0 && slot.index < 12 && slot.hasItem()) {
            net.minecraft.world.item.crafting.Ingredient ing = recipe.getIngredients().get(slot.index);
            int required = recipe.getCountFor(slot.index);

            if (!ing.isEmpty()) {
                int current = slot.getItem().getCount();
                if (!ing.test(slot.getItem()) || current < required) {
                    renderColoredOverlay(guiGraphics, slot, 0x40FF0000, 10f);
                }
            }
        }

        // Draws the real item. The ghost markers below are drawn afterwards, and only into empty
        // slots.
        super.renderSlot(guiGraphics, slot);

        ItemStack configuredOutput = this.menu.getOutputItem();

        // An empty main output shows the active recipe's result, or otherwise the configured
        // output item.
        if (slot.index == 12 && !slot.hasItem()) {
            if (recipe != null && !recipe.getResult().isEmpty()) {
                renderMarkerItemInSlot(guiGraphics, slot, recipe.getResult(), false);
            } else if (!configuredOutput.isEmpty()) {
                renderMarkerItemInSlot(guiGraphics, slot, configuredOutput, false);
            }
        }

        // An empty extra-output slot shows the expected extra item for its index. Out-of-range
        // indices and empty stacks draw nothing.
        if (slot instanceof AutocrafterMenu.ExtraOutputSlot extraSlot) {
            if (!slot.hasItem() && recipe != null) {
                int eIdx = extraSlot.getExtraIndex();
                List<ItemStack> expectedExtras = this.menu.getExpectedExtraOutputs();

                if (eIdx >= 0 && eIdx < expectedExtras.size()) {
                    ItemStack ghost = expectedExtras.get(eIdx);
                    if (!ghost.isEmpty()) {
                        renderMarkerItemInSlot(guiGraphics, slot, ghost, false);
                    }
                }
            }
        }

        // An empty ingredient slot shows one accepted item at the required count, switching to the
        // next accepted item every 20 game ticks. Example: with 3 options at game time 65, 65 / 20
        // = 3 and 3 % 3 = 0, so the first option is shown.
        if (recipe != null && slot.index >= 0 && slot.index < 12 && !slot.hasItem()) {
            net.minecraft.world.item.crafting.Ingredient ing = recipe.getIngredients().get(slot.index);
            int required = recipe.getCountFor(slot.index);
            if (!ing.isEmpty()) {
                ItemStack[] potentials = ing.getItems();
                if (potentials.length > 0) {
                    int displayIndex = (int) ((this.minecraft.level.getGameTime() / 20) % potentials.length);
                    // The stack is copied before its count is changed so the ingredient's own
                    // stacks are not modified.
                    ItemStack stackToRender = potentials[displayIndex].copy();
                    stackToRender.setCount(required);

                    boolean isInsufficient = true;
                    renderMarkerItemInSlot(guiGraphics, slot, stackToRender, isInsufficient);
                }
            }
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        int state = this.menu.getCraftingState();
        if (state == 5) {
            AutocrafterRecipe recipe = this.menu.getActiveRecipe();
            if (recipe != null) {
                Component statusText = Component.translatable("gui.simplelogistics.status.missing_upgrade");
                int startX = this.leftPos + 31 + 9 + 3 + this.font.width(statusText) + 4;
                int startY = this.topPos + 7 - 2;

                for (Item upgradeItem : recipe.getRequiredUpgrades()) {
                    if (x >= startX && x < startX + 18 && y >= startY && y < startY + 18) {
                        guiGraphics.renderTooltip(this.font, new ItemStack(upgradeItem), x, y);
                        return;
                    }
                    startX += 18;
                }
            }
        }

        // The custom tooltip applies only when the cursor holds nothing and a slot is hovered with
        // an active recipe. In every other case the vanilla tooltip is used.
        if (this.menu.getCarried().isEmpty() && this.hoveredSlot != null) {
            AutocrafterRecipe recipe = this.menu.getActiveRecipe();
            int index = this.hoveredSlot.index;

            if (recipe != null) {
                ItemStack visualStack = ItemStack.EMPTY;
                List<ItemStack> expectedExtras = this.menu.getExpectedExtraOutputs();

                if (index >= 0 && index < 12) {
                    net.minecraft.world.item.crafting.Ingredient ing = recipe.getIngredients().get(index);
                    // For an empty ingredient slot, the first accepted item stands in for the
                    // tooltip.
                    if (!ing.isEmpty()) visualStack = this.hoveredSlot.hasItem() ? this.hoveredSlot.getItem() : ing.getItems()[0];
                } else if (index == 12) {
                    visualStack = recipe.getResult();
                } else if (this.hoveredSlot instanceof AutocrafterMenu.ExtraOutputSlot extraSlot) {
                    int eIdx = extraSlot.getExtraIndex();
                    if (eIdx >= 0 && eIdx < expectedExtras.size()) {
                        visualStack = expectedExtras.get(eIdx);
                    }
                }

                if (!visualStack.isEmpty()) {
                    List<Component> tooltip = getTooltipFromItem(this.minecraft, visualStack);

                    if (index < 12) {
                        int req = recipe.getCountFor(index);
                        int cur = this.hoveredSlot.hasItem() ? this.hoveredSlot.getItem().getCount() : 0;
                        // Shows the held count against the required count, for example "3/4" in
                        // red and "4/4" in green.
                        tooltip.add(Component.literal(cur + "/" + req).withStyle(cur < req ? ChatFormatting.RED : ChatFormatting.GREEN));
                    }
                    else if (index == 12 || this.hoveredSlot instanceof AutocrafterMenu.ExtraOutputSlot) {
                        int outCount = visualStack.getCount();
                        float chance = getChance(index, recipe);

                        if (chance < 1.0f) {
                            // The percentage is truncated, not rounded: a chance of 0.255 shows
                            // 25%.
                            int chancePercent = (int) (chance * 100);
                            tooltip.add(Component.translatable("gui.simplelogistics.autocrafter.per_craft", outCount)
                                    .append(Component.literal(" (" + chancePercent + "%)"))
                                    .withStyle(ChatFormatting.GREEN));
                        } else {
                            tooltip.add(Component.translatable("gui.simplelogistics.autocrafter.per_craft", outCount)
                                    .withStyle(ChatFormatting.GREEN));
                        }

                        // Each upgrade slot holding a speed upgrade multiplies in its multiplier
                        // once, regardless of the stack count.
                        float blockMultiplier = this.menu.getSpeedMultiplier();
                        float upgradeMultiplier = 1.0f;

                        for (int i = 13; i <= 16; i++) {
                            ItemStack upgradeStack = this.menu.getSlot(i).getItem();
                            if (!upgradeStack.isEmpty() && upgradeStack.getItem() instanceof SpeedUpgradeItem speedUpgrade) {
                                upgradeMultiplier *= speedUpgrade.getSpeedMultiplier();
                            }
                        }

                        // Example: base speed 200, block multiplier 1.0 and two upgrades of 2.0
                        // give 200 / (4 * 20) = 2.5 seconds. The division by 20 turns ticks into
                        // seconds.
                        float totalTimeSeconds = (recipe.getBaseCraftingSpeed() * blockMultiplier) / (upgradeMultiplier * 20.0f);
                        String formattedTime = String.format("%.1f", totalTimeSeconds);

                        tooltip.add(Component.translatable("gui.simplelogistics.autocrafter.time", formattedTime)
                                .withStyle(ChatFormatting.AQUA));
                    }

                    guiGraphics.renderComponentTooltip(this.font, tooltip, x, y);
                    return;
                }
            }
        }
        super.renderTooltip(guiGraphics, x, y);
    }

    /**
     * For any index other than 12, the hovered slot must be an ExtraOutputSlot because it is cast
     * without a check. The tooltip code calls this only in that case. Extra indices past the
     * additional-results list give 1.0.
     */
    private float getChance(int index, AutocrafterRecipe recipe) {
        float chance = 1.0f;
        if (index == 12) {
            chance = recipe.getResultChance();
        } else {
            AutocrafterMenu.ExtraOutputSlot extraSlot = (AutocrafterMenu.ExtraOutputSlot) this.hoveredSlot;
            int eIdx = extraSlot.getExtraIndex();
            if (eIdx < recipe.getAdditionalResults().size()) {
                chance = recipe.getAdditionalResults().get(eIdx).chance();
            }
        }
        return chance;
    }

    /**
     * The item is drawn first, then a translucent grey cover at z 300 places the cover above the
     * item so it looks faded. Insufficient markers get a red tint one layer higher.
     */
    private void renderMarkerItemInSlot(GuiGraphics guiGraphics, Slot slot, ItemStack stack, boolean isInsufficient) {
        guiGraphics.renderItem(stack, slot.x, slot.y);

        if (isInsufficient) {
            renderColoredOverlay(guiGraphics, slot, 0xA08B8B8B, 300.0f);
            renderColoredOverlay(guiGraphics, slot, 0x40FF0000, 301.0f);
        } else {
            renderColoredOverlay(guiGraphics, slot, 0xA08B8B8B, 300.0f);
        }
    }

    /**
     * The push/pop keeps the z translation from affecting anything drawn after the fill.
     */
    private void renderColoredOverlay(GuiGraphics guiGraphics, Slot slot, int color, float z) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, z);
        guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, color);
        guiGraphics.pose().popPose();
    }

    /**
     * An open overlay takes the click and its result is returned even when false, so the slots and
     * buttons beneath never receive it. The recipe overlay is checked before the item overlay.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.recipeSelector.isVisible()) {
            return this.recipeSelector.mouseClicked(mouseX, mouseY, button);
        }
        if (this.itemSelector.isVisible()) {
            return this.itemSelector.mouseClicked(mouseX, mouseY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.recipeSelector.isVisible()) {
            return this.recipeSelector.keyPressed(keyCode, scanCode, modifiers);
        }
        if (this.itemSelector.isVisible()) {
            return this.itemSelector.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.itemSelector.isVisible()) {
            return this.itemSelector.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.recipeSelector.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        if (this.itemSelector.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.recipeSelector.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        if (this.itemSelector.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.recipeSelector.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        if (this.itemSelector.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Plain 18x18 button drawn from its own texture, with a translucent white fill on hover.
     */
    static class RecipeSwitchButton extends Button {

        public RecipeSwitchButton(int x, int y, OnPress onPress) {
            super(x, y, 18, 18, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            guiGraphics.blit(SWITCH_BUTTON_TEXTURE, this.getX(), this.getY(), 0, 0, this.width, this.height, 18, 18);

            if (this.isHovered()) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x40FFFFFF);
            }
        }
    }

    /**
     * Same drawing as the recipe switch button, using the config texture.
     */
    static class ConfigMenuButton extends Button {
        public ConfigMenuButton(int x, int y, OnPress onPress) {
            super(x, y, 18, 18, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            guiGraphics.blit(CONFIG_BUTTON_TEXTURE, this.getX(), this.getY(), 0, 0, this.width, this.height, 18, 18);

            if (this.isHovered()) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x40FFFFFF);
            }
        }
    }
}
