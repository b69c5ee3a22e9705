/*
 * Draws the turret's container screen. A background panel is centered on screen, then a green or
 * red status icon and matching status text are picked from the menu's working flag, ammo and kill
 * counts are shown, and a 3D preview of the block entity is drawn. The attack-players switch reads
 * its state from the menu and, when clicked, only sends button id 0 to the server, so the new
 * state arrives back through the menu. renderBg draws in absolute screen coordinates offset by
 * leftPos/topPos, while renderLabels uses offsets from the panel's corner.
 */
package com.zenlatec.simplelogistics.content.turret.client;

import com.zenlatec.simplelogistics.content.turret.TurretMenu;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.SwitchWidget;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * GUI for the Turret's configuration.
 *
 * <p>Displays:
 * <ul>
 *   <li>Ammo and kill status.</li>
 *   <li>3D preview of the turret.</li>
 *   <li>Toggle for "Attack Players".</li>
 * </ul>
 * </p>
 */
public class TurretScreen extends AbstractContainerScreen<TurretMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/turret_menu.png");
    private static final ResourceLocation GREEN_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/green_icon.png");
    private static final ResourceLocation RED_ICON = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/red_icon.png");

    // Dimensions
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 173;
    /**
     * Large enough to push the default labels well past the 176x173 panel, so they are drawn off
     * the visible area.
     */
    private static final int HIDE_LABEL_POS = 1000; // Offscreen position to hide default labels

    // Status Icon
    private static final int ICON_X = 8;
    private static final int ICON_Y = 7;
    private static final int ICON_SIZE = 9;

    // Turret Preview
    private static final int MODEL_X = 47;
    private static final int MODEL_Y = 55;
    private static final float MODEL_Z = 150.0F;
    private static final float MODEL_SCALE = 17.6F;
    private static final float MODEL_ROT_X = 30.0F;
    private static final float MODEL_ROT_Y = 225.0F;
    private static final float MODEL_OFF_X = -0.54F;
    private static final float MODEL_OFF_Y = 0.25F;
    private static final float MODEL_OFF_Z = -0.5F;

    // Text Coordinates
    private static final int STATUS_TEXT_X_OFF = 20;
    private static final int STATUS_TEXT_Y_OFF = 8;
    private static final int INFO_TEXT_X = 95;
    private static final int KILLS_Y = 7;
    private static final int AMMO_TEXT_Y = 20;

    // Colors (RGB)
    private static final int COLOR_WORKING = 0x55FF55; // Light Green
    private static final int COLOR_STOPPED = 0xFF5555; // Light Red
    private static final int COLOR_LABEL = 0x404040;   // Dark Gray

    public TurretScreen(TurretMenu menu, net.minecraft.world.entity.player.Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;

        // Hide default container labels
        this.titleLabelX = HIDE_LABEL_POS;
        // Only the inventory label is moved vertically here; the title is moved sideways by the
        // line above.
        this.inventoryLabelY = HIDE_LABEL_POS;
    }

    @Override
    protected void init() {
        super.init();
        // Position GUI in the center of the screen
        this.leftPos = (this.width - this.imageWidth) / 2;
        // Integer division drops odd remainders: on a 240-pixel-tall scaled screen, topPos = (240
        // - 173) / 2 = 33.
        this.topPos = (this.height - this.imageHeight) / 2;

        // Add the "Attack Players" toggle switch
        this.addRenderableWidget(new com.zenlatec.simplelogistics.core.client.widget.SwitchWidget(
                this.leftPos + 25, this.topPos + 72, 23, 12,
                this.menu::doesAttackPlayers,
                ButtonIcon.ATTACK_PLAYERS,
                Component.translatable("gui.simplelogistics.turret.attack_players"),
                newState -> {
                    // The switch does not store newState itself; its look follows the
                    // menu::doesAttackPlayers supplier, so it changes only after the server
                    // updates the menu. The click is skipped when no client or game mode is
                    // present.
                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
                    }
                }
        ));
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        // Resetting the shader and color to opaque white keeps earlier render state from tinting
        // the panel and icon.
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int x = this.leftPos;
        int y = this.topPos;

        // Background panel
        gui.blit(TEXTURE, x, y, 0, 0, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);

        // Status indicator icon
        ResourceLocation icon = this.menu.isWorking() ? GREEN_ICON : RED_ICON;
        // Texture size equals ICON_SIZE, so the whole 9x9 image is drawn from u, v = 0, 0.
        gui.blit(icon, x + ICON_X, y + ICON_Y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        // 3D preview of the turret
        UIUtils.renderBlockEntityPreview(gui, this.menu.getBlockEntity(),
                x + MODEL_X, y + MODEL_Y, MODEL_Z, MODEL_SCALE,
                MODEL_ROT_X, MODEL_ROT_Y,
                MODEL_OFF_X, MODEL_OFF_Y, MODEL_OFF_Z,
                partialTick);
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        // Status text (Working / Out of Ammo)
        boolean isWorking = this.menu.isWorking();
        // Uses the same isWorking flag as the icon in renderBg, so the icon and text always agree;
        // the stopped state is shown as out of ammo.
        Component statusText = isWorking ? Component.translatable("gui.simplelogistics.status.working") : Component.translatable("gui.simplelogistics.status.out_of_ammo");
        // The base screen translates to leftPos/topPos before calling renderLabels, so these
        // offsets are relative to the panel; the final false turns off the text shadow.
        gui.drawString(this.font, statusText, STATUS_TEXT_X_OFF, STATUS_TEXT_Y_OFF, isWorking ? COLOR_WORKING : COLOR_STOPPED, false);

        // Ammo count label
        Component ammoText = Component.translatable("gui.simplelogistics.turret.ammo", this.menu.getAmmo(), 50);
        // The translation gets two arguments: the menu's current ammo count and the constant 50.
        gui.drawString(this.font, ammoText, INFO_TEXT_X, AMMO_TEXT_Y, COLOR_LABEL, false);

        // Kill count label
        Component killsText = Component.translatable("gui.simplelogistics.turret.kills", this.menu.getKillCount());
        // Shares the ammo label's x of 95 but sits higher, at y 7 against 20.
        gui.drawString(this.font, killsText, INFO_TEXT_X, KILLS_Y, COLOR_LABEL, false);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        // Called after super.render so the hovered slot's tooltip is drawn on top of the panel and
        // widgets.
        this.renderTooltip(gui, mouseX, mouseY);
    }
}
