/*
 * Client-side screen for the autocrafter menu. Each frame it draws the background, a set of output
 * slot frames sized to the active recipe's extra outputs, a smoothly interpolated progress bar,
 * and a status icon and text, all read from the menu's synced getters. Empty slots get greyed
 * ghost items showing what the recipe expects, and hover tooltips add counts, chances and craft
 * time. Two overlays (item picker and recipe picker) take input before the screen whenever they
 * are visible. Copy and paste move the configured output and recipe index through a static
 * clipboard tag that every instance of this screen shares.
 */
package com.zenlatec.simplelogistics.content.autocrafter.client;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterMenu;
import com.zenlatec.simplelogistics.content.autocrafter.SetAutocrafterItemPayload;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;
import com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Slot indices used throughout: 0–11 are checked against the active recipe's ingredient list, 12
 * is the main output, 13–16 are read as upgrade slots, and extra outputs are recognised by their
 * ExtraOutputSlot type.
 */
public class AutocrafterScreen extends AbstractContainerScreen<AutocrafterMenu> {

    // --- TEXTURES ---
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

    // --- UI LAYOUT ---
    private static final int OFFSET_X = 23;
    /**
     * Bar geometry is relative to leftPos/topPos; BAR_X is also the switch button's x, so the two
     * line up.
     */
    private static final int BAR_X = 105;
    private static final int BAR_Y = 46;
    private static final int BAR_WIDTH = 48;
    private static final int BAR_HEIGHT = 16;
    /**
     * Status icon placement; renderTooltip rebuilds the upgrade-icon hit boxes from these values,
     * so they must stay consistent with the offsets used in renderLabels.
     */
    private static final int ICON_X = 31;
    private static final int ICON_Y = 7;
    private static final int ICON_SIZE = 9;

    /**
     * Visibility of the switch button is recomputed every frame in render from the menu's valid
     * recipe count.
     */
    private RecipeSwitchButton switchButton;
    private ConfigMenuButton configButton;
    /**
     * Copy and paste are registered with addWidget rather than addRenderableWidget, so they
     * receive input but are drawn manually in renderBg.
     */
    private ButtonWidget copyButton;
    private ButtonWidget pasteButton;

    /**
     * Highest progress drawn so far in the current craft; keeps the bar from stepping backwards
     * between frames.
     */
    private float lastRenderedProgress = 0;
    /**
     * When this differs from the menu's max, renderBg resets lastRenderedProgress.
     */
    private int lastMaxProgress = 0;

    /**
     * Both overlays are created in init; while one is visible it receives clicks and keys before
     * the screen.
     */
    private ItemSelectionOverlay itemSelector;
    private RecipeSelectionOverlay recipeSelector;

    public AutocrafterScreen(AutocrafterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 200;
        this.imageHeight = 200;

        // With a 200 px tall image the inventory label sits at y 106.
        this.inventoryLabelY = this.imageHeight - 94;

        this.titleLabelX += OFFSET_X;
        this.inventoryLabelX += OFFSET_X;
    }

    @Override
    protected void init() {
        super.init();
        // The picker sends the chosen stack with the block position to the server, and its filter
        // offers only stacks for which the recipe cache returns at least one recipe.
        itemSelector = new ItemSelectionOverlay(
                this,
                this.font,
                selectedStack -> PacketDistributor.sendToServer(new SetAutocrafterItemPayload(this.menu.getBlockPos(), selectedStack)),
                stack -> !AutocrafterRecipeCache.getRecipesFor(stack).isEmpty()
        );
        recipeSelector = new RecipeSelectionOverlay(this, menu, font);
        // Created at the progress bar's x; pressing it only opens the recipe overlay.
        switchButton = addRenderableWidget(new RecipeSwitchButton(leftPos + BAR_X, topPos + 81, b -> recipeSelector.setVisible(true)));
        configButton = addRenderableWidget(new ConfigMenuButton(leftPos + 135, topPos + 81, b -> itemSelector.setVisible(true)));
        // Starts hidden; render() decides each frame whether it shows.
        switchButton.visible = false;

        // Copy stores the configured output (if any) and the current recipe index into the shared
        // clipboard tag, then shows a confirmation.
        copyButton = new ButtonWidget(leftPos + 7, topPos + 85, 18, 18, ButtonColor.GRAY, ButtonIcon.COPY, 0xFF404040, Component.empty(), btn -> {
            if (minecraft != null) minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            if (!this.menu.getOutputItem().isEmpty()) {
                // saveOptional needs the level's registry access to encode the stack; an empty
                // output is left out rather than stored.
                tag.put("OutputItem", this.menu.getOutputItem().saveOptional(minecraft.level.registryAccess()));
            }
            // The recipe index is stored even when there is no output, so paste always has one to
            // send.
            tag.putInt("RecipeIndex", this.menu.getCurrentRecipeIndex());
            // Being static, the tag outlives this screen and can be pasted into any other
            // autocrafter opened on this client.
            clipboard = tag;
            com.zenlatec.simplelogistics.core.client.ui.GlobalMessageOverlay.show(net.minecraft.network.chat.Component.translatable("gui.simplelogistics.config.copied").withStyle(net.minecraft.ChatFormatting.GREEN));
        });
        this.addWidget(copyButton);

        pasteButton = new ButtonWidget(leftPos + 7, topPos + 104, 18, 18, ButtonColor.GRAY, ButtonIcon.PASTE, 0xFF404040, Component.empty(), btn -> {
            if (minecraft != null) minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // A null clipboard means nothing has been copied yet, which shows the red paste_empty
            // message instead.
            if (clipboard != null) {
                net.minecraft.world.item.ItemStack outputStack = net.minecraft.world.item.ItemStack.EMPTY;
                if (clipboard.contains("OutputItem")) {
                    // Reverses the copy's saveOptional; if the key is absent outputStack stays
                    // EMPTY, so pasting sends an empty output.
                    outputStack = net.minecraft.world.item.ItemStack.parseOptional(minecraft.level.registryAccess(), clipboard.getCompound("OutputItem"));
                }
                int index = clipboard.getInt("RecipeIndex");

                // The output goes through the mod's payload, while the recipe index travels as the
                // container button id, so the menu's button handler receives it as a plain int.
                PacketDistributor.sendToServer(new SetAutocrafterItemPayload(this.menu.getBlockPos(), outputStack));
                if (minecraft.gameMode != null) {
                    minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, index);
                }
                com.zenlatec.simplelogistics.core.client.ui.GlobalMessageOverlay.show(net.minecraft.network.chat.Component.translatable("gui.simplelogistics.config.pasted").withStyle(net.minecraft.ChatFormatting.GREEN));
            } else {
                com.zenlatec.simplelogistics.core.client.ui.GlobalMessageOverlay.show(net.minecraft.network.chat.Component.translatable("gui.simplelogistics.config.paste_empty").withStyle(net.minecraft.ChatFormatting.RED));
            }
        });
        this.addWidget(pasteButton);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets shader and colour to opaque white so earlier tinting does not carry over into the
        // blits below.
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int x = this.leftPos;
        int y = this.topPos;

        // 1. Background
        guiGraphics.blit(TEXTURE, x, y, 0, 0, 256, 256, 256, 256);
        // Drawn here, in the background pass, so slots and labels drawn later by super.render
        // appear above them.
        if (copyButton != null) copyButton.render(guiGraphics, mouseX, mouseY, partialTick);
        if (pasteButton != null) pasteButton.render(guiGraphics, mouseX, mouseY, partialTick);

        // --- DYNAMIC SLOT RENDERING ---
        int numOutputs = 1;
        AutocrafterRecipe activeRecipe = this.menu.getActiveRecipe();
        List<ItemStack> expectedExtras = this.menu.getExpectedExtraOutputs();

        if (activeRecipe != null) {
            numOutputs = 1 + expectedExtras.size();
        }

        // Rounds the output count up to an even number so frames fill whole rows: 1→1, 2→2, 3→4,
        // 5→6; the cap of 6 matches the six entries in the coordinate tables.
        int slotsToDraw = numOutputs <= 1 ? 1 : (numOutputs % 2 == 0 ? numOutputs : numOutputs + 1);
        slotsToDraw = Math.min(slotsToDraw, 6);

        // Five or six frames add a third row at y 82, which overlaps the button's default spot at
        // x 156, y 81, so the button moves left to x 135.
        configButton.setX(leftPos + (slotsToDraw > 4 ? 135 : 156));

        // Two columns by three rows; each frame is drawn one pixel up-left of the slot position
        // because the 18 px frame surrounds a 16 px item area.
        int[] slotXs = {157, 175, 157, 175, 157, 175};
        int[] slotYs = {46, 46, 64, 64, 82, 82};

        for (int i = 0; i < slotsToDraw; i++) {
            float chance = 1.0f;
            if (activeRecipe != null) {
                // Frame 0 is the main result; frame i reads additional result i−1, and a padding
                // frame beyond that list keeps a chance of 1.0.
                if (i == 0) {
                    chance = activeRecipe.getResultChance();
                } else {
                    int extraIdx = i - 1;
                    if (extraIdx < activeRecipe.getAdditionalResults().size()) {
                        chance = activeRecipe.getAdditionalResults().get(extraIdx).chance();
                    }
                }
            }

            // A frame whose output has a chance below 1.0 uses the chance texture, so uncertain
            // outputs stand out.
            ResourceLocation textureToRender = (chance < 1.0f) ? SLOT_WITH_CHANCE_TEXTURE : SLOT_TEXTURE;
            guiGraphics.blit(textureToRender, x + slotXs[i] - 1, y + slotYs[i] - 1, 0, 0, 18, 18, 18, 18);
        }

        // 3. Bar de progreso
        int progress = this.menu.getProgress();
        int maxProgress = this.menu.getMaxProgress();
        int state = this.menu.getCraftingState();

        // A changed maximum or progress back at 0 signals a new or altered craft, so the monotonic
        // guard below starts over.
        if (maxProgress != lastMaxProgress || progress == 0) {
            lastRenderedProgress = 0;
            lastMaxProgress = maxProgress;
        }

        float visualProgress = progress;
        // While the state is 3 (working), the fraction of the current tick is added so the bar
        // keeps moving between synced updates.
        if (state == 3 && progress > 0) {
            visualProgress += partialTick;
        }
        // Clamps the interpolated value so the bar never overfills.
        visualProgress = Math.min(visualProgress, maxProgress);
        // Example: one frame draws 10.8, then the next frame computes 10.2 (progress 10 plus
        // partialTick 0.2); the guard keeps 10.8 so the bar does not jitter backwards.
        if (visualProgress < lastRenderedProgress && progress > 0) {
            visualProgress = lastRenderedProgress;
        }
        lastRenderedProgress = visualProgress;

        if (maxProgress > 0 && visualProgress > 0) {
            // Example: progress 30 of 60 gives 48 × 0.5 = 24 px.
            float filledWidth = BAR_WIDTH * (visualProgress / maxProgress);
            // Passing filledWidth as both the quad width and the texture region crops the bar
            // texture instead of stretching it, and allows fractional widths that blit's int
            // parameters cannot express.
            renderSmoothBar(guiGraphics, PROGRESS_BAR_TEXTURE, x + BAR_X, y + BAR_Y, filledWidth, BAR_HEIGHT, 0, 0, filledWidth, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        }

        // 4. Icono de estado
        ResourceLocation iconToDraw;
        // Green for state 3, yellow for state 2, red for every other state.
        switch (state) {
            case 3 -> iconToDraw = GREEN_ICON;
            case 2 -> iconToDraw = YELLOW_ICON;
            default -> iconToDraw = RED_ICON;
        }
        guiGraphics.blit(iconToDraw, x + ICON_X, y + ICON_Y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Emits one textured quad with float coordinates into the buffer of a render type built for
     * the texture; UVs are the pixel region divided by the texture size.
     */
    private void renderSmoothBar(GuiGraphics guiGraphics, ResourceLocation texture, float x, float y, float width, float height, float u, float v, float regionWidth, float regionHeight, int textureWidth, int textureHeight) {
        RenderType type = getCustomGuiTextured(texture);
        VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(type);
        Matrix4f matrix = guiGraphics.pose().last().pose();

        // Example: a 24 px region of a 48 px wide texture gives u1 0 and u2 0.5.
        float u1 = u / textureWidth;
        float u2 = (u + regionWidth) / textureWidth;
        float v1 = v / textureHeight;
        float v2 = (v + regionHeight) / textureHeight;

        // Vertices go top-left, bottom-left, bottom-right, top-right, the order QUADS mode expects
        // for one quad.
        vertexConsumer.addVertex(matrix, x, y, 0).setColor(1f, 1f, 1f, 1f).setUv(u1, v1);
        vertexConsumer.addVertex(matrix, x, y + height, 0).setColor(1f, 1f, 1f, 1f).setUv(u1, v2);
        vertexConsumer.addVertex(matrix, x + width, y + height, 0).setColor(1f, 1f, 1f, 1f).setUv(u2, v2);
        vertexConsumer.addVertex(matrix, x + width, y, 0).setColor(1f, 1f, 1f, 1f).setUv(u2, v1);
    }

    /**
     * Builds a new RenderType on each call: position/texture/colour vertices in quads, translucent
     * blending, LEQUAL depth test, bound to the given texture.
     */
    private RenderType getCustomGuiTextured(ResourceLocation texture) {
        return RenderType.create(
                "gui_textured_custom",
                DefaultVertexFormat.POSITION_TEX_COLOR,
                VertexFormat.Mode.QUADS,
                256 * 6,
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
        // Shown only when the menu reports more than one valid recipe.
        switchButton.visible = this.menu.getValidRecipeCount() > 1;

        // When an overlay is open, passing −1,−1 to super.render keeps slots and widgets under it
        // from looking hovered.
        boolean isAnyOverlayVisible = (itemSelector != null && itemSelector.isVisible()) || (recipeSelector != null && recipeSelector.isVisible());

        if (isAnyOverlayVisible) {
            super.render(guiGraphics, -1, -1, partialTick);
        } else {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // The overlays are drawn after super.render so they cover slots, labels and widgets.
        if (itemSelector != null && itemSelector.isVisible()) itemSelector.render(guiGraphics, mouseX, mouseY, partialTick);
        if (recipeSelector != null && recipeSelector.isVisible()) recipeSelector.render(guiGraphics, mouseX, mouseY, partialTick);

        // Tooltips are suppressed while an overlay is open so they do not draw over it.
        if (!isAnyOverlayVisible) this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates in renderLabels are relative to leftPos/topPos.
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
        ItemStack outputStack = this.menu.getOutputItem();
        if (!outputStack.isEmpty()) {
            // Preview of the configured output at (31, 26), with its name 18 px to the right and 4
            // px lower to centre the text beside the icon.
            int iconX = 31;
            int iconY = 26;
            guiGraphics.renderFakeItem(outputStack, iconX, iconY);
            guiGraphics.drawString(this.font, outputStack.getHoverName(), iconX + 18, iconY + 4, 0x404040, false);
        }

        int state = this.menu.getCraftingState();
        Component statusText;
        int color;

        // Maps the menu's state number to a translation key and colour; unknown values draw empty
        // white text.
        switch (state) {
            case 0 -> { statusText = Component.translatable("gui.simplelogistics.status.no_recipe"); color = 0xFF5555; }
            case 1 -> { statusText = Component.translatable("gui.simplelogistics.status.missing_ingredients"); color = 0xFF5555; }
            case 2 -> { statusText = Component.translatable("gui.simplelogistics.status.output_full"); color = 0xFFFF55; }
            case 3 -> { statusText = Component.translatable("gui.simplelogistics.status.working"); color = 0x55FF55; }
            case 4 -> { statusText = Component.translatable("gui.simplelogistics.status.redstone_disabled"); color = 0xFF5555; }
            case 5 -> { statusText = Component.translatable("gui.simplelogistics.status.missing_upgrade"); color = 0xFF5555; }
            default -> { statusText = Component.empty(); color = 0xFFFFFF; }
        }
        // x 43 equals ICON_X + ICON_SIZE + 3 (31 + 9 + 3), placing the text just right of the
        // status icon.
        guiGraphics.drawString(this.font, statusText, 43, 8, color, false);

        // For state 5 the required upgrades are drawn after the text with a 4 px gap, 18 px apart,
        // starting at y 5; renderTooltip rebuilds these same boxes to detect hover.
        if (state == 5) {
            AutocrafterRecipe recipe = this.menu.getActiveRecipe();
            if (recipe != null) {
                int startX = 43 + this.font.width(statusText) + 4;
                int startY = 8 - 3;
                for (Item upgrade : recipe.getRequiredUpgrades()) {
                    guiGraphics.renderFakeItem(new ItemStack(upgrade), startX, startY);
                    startX += 18;
                }
            }
        }
    }

    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // An empty upgrade slot shows a placeholder icon.
        if (slot.index >= 13 && slot.index <= 16 && !slot.hasItem()) {
            guiGraphics.blit(UPGRADE_SLOT_TEXTURE, slot.x, slot.y, 0, 0, 16, 16, 16, 16);
        }

        AutocrafterRecipe recipe = this.menu.getActiveRecipe();

        // An occupied ingredient slot holding a wrong item or fewer than the required count gets a
        // red tint at z 10, drawn before super.renderSlot so the item appears on top.
        if (recipe != null && slot.index >= 0 && slot.index < 12 && slot.hasItem()) {
            Ingredient ing = recipe.getIngredients().get(slot.index);
            int required = recipe.getCountFor(slot.index);
            if (!ing.isEmpty()) {
                int current = slot.getItem().getCount();
                if (!ing.test(slot.getItem()) || current < required) {
                    renderColoredOverlay(guiGraphics, slot, 0x40FF0000, 10);
                }
            }
        }

        // Draws the real slot contents; the ghost markers below are drawn only for empty slots,
        // after this.
        super.renderSlot(guiGraphics, slot);

        ItemStack configuredOutput = this.menu.getOutputItem();

        // An empty main output slot shows the recipe result as a ghost, falling back to the
        // configured output when there is no recipe or its result is empty.
        if (slot.index == 12 && !slot.hasItem()) {
            if (recipe != null && !recipe.getResult().isEmpty()) {
                renderMarkerItemInSlot(guiGraphics, slot, recipe.getResult(), false);
            } else if (!configuredOutput.isEmpty()) {
                renderMarkerItemInSlot(guiGraphics, slot, configuredOutput, false);
            }
        }

        // Empty extra output slots show the menu's expected extra stack for their index, with the
        // bounds check skipping indices outside that list.
        if (slot instanceof AutocrafterMenu.ExtraOutputSlot extraSlot && !slot.hasItem() && recipe != null) {
            int eIdx = extraSlot.getExtraIndex();
            List<ItemStack> expectedExtras = this.menu.getExpectedExtraOutputs();
            if (eIdx >= 0 && eIdx < expectedExtras.size()) {
                ItemStack ghost = expectedExtras.get(eIdx);
                if (!ghost.isEmpty()) renderMarkerItemInSlot(guiGraphics, slot, ghost, false);
            }
        }

        // Empty ingredient slots show a ghost of what belongs there, marked with a red tint as
        // well as the grey veil.
        if (recipe != null && slot.index >= 0 && slot.index < 12 && !slot.hasItem()) {
            Ingredient ing = recipe.getIngredients().get(slot.index);
            int required = recipe.getCountFor(slot.index);
            if (!ing.isEmpty()) {
                ItemStack[] potentials = ing.getItems();
                if (potentials.length > 0) {
                    // Cycles through matching items once per 20 game ticks: game time 130 with
                    // three options gives (130 / 20) % 3 = 6 % 3 = 0.
                    int displayIndex = (int) ((this.minecraft.level.getGameTime() / 20) % potentials.length);
                    // The stack is copied first so that setting the count to the required amount
                    // does not change the ingredient's own stack.
                    ItemStack stackToRender = potentials[displayIndex].copy();
                    stackToRender.setCount(required);
                    renderMarkerItemInSlot(guiGraphics, slot, stackToRender, true);
                }
            }
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        // Upgrade icon hover is checked before slot tooltips; the first icon under the cursor gets
        // an item tooltip and ends the method.
        if (this.menu.getCraftingState() == 5) {
            AutocrafterRecipe recipe = this.menu.getActiveRecipe();
            if (recipe != null) {
                Component statusText = Component.translatable("gui.simplelogistics.status.missing_upgrade");
                // The same offsets as renderLabels in screen coordinates: leftPos + 43 + text
                // width + 4, and y ICON_Y − 2 = 5 rows below topPos.
                int startX = (this.leftPos + ICON_X + ICON_SIZE + 3) + this.font.width(statusText) + 4;
                int startY = this.topPos + ICON_Y - 2;
                for (Item upgrade : recipe.getRequiredUpgrades()) {
                    if (x >= startX && x < startX + 18 && y >= startY && y < startY + 18) {
                        guiGraphics.renderTooltip(this.font, new ItemStack(upgrade), x, y);
                        return;
                    }
                    startX += 18;
                }
            }
        }

        // Custom slot tooltips appear only when nothing is being carried on the cursor.
        if (this.menu.getCarried().isEmpty() && this.hoveredSlot != null) {
            AutocrafterRecipe recipe = this.menu.getActiveRecipe();
            int index = this.hoveredSlot.index;

            if (recipe != null) {
                ItemStack visualStack = ItemStack.EMPTY;
                List<ItemStack> expectedExtras = this.menu.getExpectedExtraOutputs();

                if (index >= 0 && index < 12) {
                    Ingredient ing = recipe.getIngredients().get(index);
                    if (!ing.isEmpty()) {
                        // A filled ingredient slot describes its real item; an empty one describes
                        // the ingredient's first matching item.
                        visualStack = this.hoveredSlot.hasItem() ? this.hoveredSlot.getItem() : ing.getItems()[0];
                    }
                } else if (index == 12) {
                    visualStack = recipe.getResult();
                } else if (this.hoveredSlot instanceof AutocrafterMenu.ExtraOutputSlot extraSlot) {
                    int eIdx = extraSlot.getExtraIndex();
                    if (eIdx >= 0 && eIdx < expectedExtras.size()) visualStack = expectedExtras.get(eIdx);
                }

                if (!visualStack.isEmpty()) {
                    List<Component> tooltip = getTooltipFromItem(this.minecraft, visualStack);

                    // Ingredient slots get a current/required line, red while short: 3 of 4 shows
                    // "3/4" in red.
                    if (index < 12) {
                        int req = recipe.getCountFor(index);
                        int cur = this.hoveredSlot.hasItem() ? this.hoveredSlot.getItem().getCount() : 0;
                        tooltip.add(Component.literal(cur + "/" + req).withStyle(cur < req ? ChatFormatting.RED : ChatFormatting.GREEN));
                    }
                    else if (index == 12 || this.hoveredSlot instanceof AutocrafterMenu.ExtraOutputSlot) {
                        int outCount = visualStack.getCount();

                        // Chance is truncated to a whole percent, so 0.755 shows as 75%.
                        float chance = getChance(index, recipe);
                        if (chance < 1.0f) {
                            int chancePercent = (int) (chance * 100);
                            tooltip.add(Component.translatable("gui.simplelogistics.autocrafter.per_craft", outCount)
                                    .append(net.minecraft.network.chat.Component.literal(" (" + chancePercent + "%)"))
                                    .withStyle(ChatFormatting.GREEN));
                        } else {
                            tooltip.add(Component.translatable("gui.simplelogistics.autocrafter.per_craft", outCount).withStyle(ChatFormatting.GREEN));
                        }

                        // Time in seconds = base speed × block multiplier ÷ (product of speed
                        // upgrade multipliers × 20); base 100, block 1 and two ×2 upgrades give
                        // 100 ÷ 80 = 1.25, formatted to one decimal in the default locale.
                        float blockMultiplier = this.menu.getSpeedMultiplier();
                        float upgradeMultiplier = 1.0f;

                        // Upgrade multipliers from slots 13–16 compound by multiplication; slots
                        // holding other items are ignored.
                        for (int i = 13; i <= 16; i++) {
                            ItemStack upgradeStack = this.menu.getSlot(i).getItem();
                            if (!upgradeStack.isEmpty() && upgradeStack.getItem() instanceof SpeedUpgradeItem speedUpgrade) {
                                upgradeMultiplier *= speedUpgrade.getSpeedMultiplier();
                            }
                        }

                        float totalTimeSeconds = (recipe.getBaseCraftingSpeed() * blockMultiplier) / (upgradeMultiplier * 20.0f);
                        String formattedTime = String.format("%.1f", totalTimeSeconds);

                        tooltip.add(Component.translatable("gui.simplelogistics.autocrafter.time", formattedTime).withStyle(ChatFormatting.AQUA));
                    }

                    // Returning here stops the default tooltip from also drawing for the same
                    // slot.
                    guiGraphics.renderComponentTooltip(this.font, tooltip, x, y);
                    return;
                }
            }
        }
        // Hovers with no recipe, no stack to show, or something carried on the cursor fall back to
        // the standard tooltip.
        super.renderTooltip(guiGraphics, x, y);
    }

    /**
     * Any index other than 12 is treated as an extra output and hoveredSlot is cast to
     * ExtraOutputSlot, so callers must first make sure the hovered slot is of that type, as
     * renderTooltip does.
     */
    private float getChance(int index, AutocrafterRecipe recipe) {
        float chance = 1.0f;
        if (index == 12) chance = recipe.getResultChance();
        else {
            var extraSlot = (AutocrafterMenu.ExtraOutputSlot) this.hoveredSlot;
            int eIdx = extraSlot.getExtraIndex();
            if (eIdx < recipe.getAdditionalResults().size()) {
                chance = recipe.getAdditionalResults().get(eIdx).chance();
            }
        }
        return chance;
    }

    /**
     * The grey veil at z 300 marks the stack as a ghost; for insufficient ingredients a red tint
     * at z 301 is added on top.
     */
    private void renderMarkerItemInSlot(GuiGraphics guiGraphics, Slot slot, ItemStack stack, boolean isInsufficient) {
        guiGraphics.renderItem(stack, slot.x, slot.y);
        if (isInsufficient) {
            renderColoredOverlay(guiGraphics, slot, 0xA08B8B8B, 300);
            renderColoredOverlay(guiGraphics, slot, 0x40FF0000, 301);
        } else {
            renderColoredOverlay(guiGraphics, slot, 0xA08B8B8B, 300);
        }
    }

    /**
     * Push and pop keep the z translation from affecting anything drawn after the fill.
     */
    private void renderColoredOverlay(GuiGraphics guiGraphics, Slot slot, int color, float z) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, z);
        guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, color);
        guiGraphics.pose().popPose();
    }

    /**
     * The recipe overlay is checked first; a visible overlay takes the click whatever it returns,
     * so nothing beneath it reacts.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (recipeSelector.isVisible()) return recipeSelector.mouseClicked(mouseX, mouseY, button);
        if (itemSelector.isVisible()) return itemSelector.mouseClicked(mouseX, mouseY, button);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (recipeSelector.isVisible()) return recipeSelector.keyPressed(keyCode, scanCode, modifiers);
        if (itemSelector.isVisible()) return itemSelector.keyPressed(keyCode, scanCode, modifiers);
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Only the item picker receives typed characters; the recipe overlay gets no text input.
     */
    @Override public boolean charTyped(char codePoint, int modifiers) {
        if (itemSelector.isVisible()) return itemSelector.charTyped(codePoint, modifiers);
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Drag, scroll and release go to both overlays even when hidden, and the first one to return
     * true consumes the event.
     */
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (recipeSelector.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        if (itemSelector.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (recipeSelector.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        if (itemSelector.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (recipeSelector.mouseReleased(mouseX, mouseY, button)) return true;
        if (itemSelector.mouseReleased(mouseX, mouseY, button)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * An 18×18 button drawn from its own texture, brightened by a translucent white fill while
     * hovered.
     */
    static class RecipeSwitchButton extends net.minecraft.client.gui.components.Button {
        public RecipeSwitchButton(int x, int y, OnPress onPress) {
            super(x, y, 18, 18, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            guiGraphics.blit(SWITCH_BUTTON_TEXTURE, getX(), getY(), 0, 0, this.width, this.height, 18, 18);
            if (this.isHovered()) {
                guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x40FFFFFF);
            }
        }
    }

    /**
     * Same shape and hover highlight as the switch button, using the config texture.
     */
    static class ConfigMenuButton extends net.minecraft.client.gui.components.Button {
        public ConfigMenuButton(int x, int y, OnPress onPress) {
            super(x, y, 18, 18, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            guiGraphics.blit(CONFIG_BUTTON_TEXTURE, getX(), getY(), 0, 0, this.width, this.height, 18, 18);
            if (this.isHovered()) {
                guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x40FFFFFF);
            }
        }
    }
    /**
     * Shared by every autocrafter screen on this client; null until the first copy.
     */
    public static net.minecraft.nbt.CompoundTag clipboard = null;
}
