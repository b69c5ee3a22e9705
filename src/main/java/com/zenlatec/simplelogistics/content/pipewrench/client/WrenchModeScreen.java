/*
 * Shows a radial menu of every wrench mode around the screen centre, highlights the mode whose
 * button is nearest the mouse, and sends that choice to the server once the held key is released.
 * init places the buttons and records them by mode, render recomputes the hovered mode and
 * restyles the buttons each frame, and tick watches the key and closes the screen. hoveredMode is
 * the shared state and starts at the mode passed in.
 */
package com.zenlatec.simplelogistics.content.pipewrench.client;

import com.zenlatec.simplelogistics.content.pipewrench.SetWrenchModePayload;
import com.zenlatec.simplelogistics.content.pipewrench.WrenchMode;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

public class WrenchModeScreen extends Screen {

    private final Map<WrenchMode, ButtonWidget> buttons = new EnumMap<>(WrenchMode.class);
    /**
     * Changes only when the mouse leaves the central safe zone, so releasing the key without
     * moving keeps the starting mode.
     */
    private WrenchMode hoveredMode;

    private static final int SAFE_ZONE_RADIUS = 10;
    private static final int RADIUS = 35;

    private static final int COLOR_ICON_INACTIVE = 0xFF393939;
    private static final int COLOR_ICON_ACTIVE = 0xFFFFFFFF;

    public WrenchModeScreen(WrenchMode initialMode) {
        super(Component.empty());
        this.hoveredMode = initialMode;
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        WrenchMode[] modes = WrenchMode.values();
        int numModes = modes.length;

        for (int i = 0; i < numModes; i++) {
            WrenchMode mode = modes[i];
            // Starts at -π/2 so the first mode sits straight above the centre (screen y grows
            // downward) and steps clockwise by 2π/n; five modes are 72° apart, and mode 0 lands at
            // (centerX, centerY - 35).
            double angle = (-Math.PI / 2.0) + (2.0 * Math.PI * i / numModes);

            int btnX = (int) (centerX + Math.cos(angle) * RADIUS);
            int btnY = (int) (centerY + Math.sin(angle) * RADIUS);

            int hitBox = 20;
            // Centre the button on its point on the circle
            int drawOffset = hitBox / 2;

            // The press action is empty; a choice is made by hovering and releasing the key, not
            // by clicking.
            ButtonWidget btn = new ButtonWidget(
                    btnX - drawOffset, btnY - drawOffset,
                    hitBox, hitBox,
                    ButtonColor.GRAY,
                    mode.getIcon(),
                    Component.empty(),
                    b -> {}
            );

            buttons.put(mode, btn);
            addRenderableWidget(btn);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0x80000000);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Within SAFE_ZONE_RADIUS (10 px) of the centre the previous choice is kept, so a mouse
        // resting at the centre does not jump to some button.
        double distToCenter = Math.sqrt(Math.pow(mouseX - centerX, 2) + Math.pow(mouseY - centerY, 2));
        WrenchMode lastHovered = hoveredMode;
        if (distToCenter > SAFE_ZONE_RADIUS) {
            double minDistance = Double.MAX_VALUE;
            WrenchMode closestMode = this.hoveredMode;

            for (WrenchMode mode : WrenchMode.values()) {
                ButtonWidget btn = buttons.get(mode);
                int btnCenterX = btn.getX() + btn.getWidth() / 2;
                int btnCenterY = btn.getY() + btn.getHeight() / 2;
                // Squared distance is enough because only the ordering matters; on a tie the
                // earlier mode in values() order wins.
                double dist = Math.pow(mouseX - btnCenterX, 2) + Math.pow(mouseY - btnCenterY, 2);
                if (dist < minDistance) {
                    minDistance = dist;
                    closestMode = mode;
                }
            }
            this.hoveredMode = closestMode;
        }

        // The click sound plays only on the frame where the hovered mode changes.
        if (hoveredMode != lastHovered) {
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }

        // Restyling before super.render makes the widgets show this frame's selection.
        updateButtonsVisuals();

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.pose().pushPose();
        // Raised to z 100 so the label draws over the widgets rendered just before.
        guiGraphics.pose().translate(0, 0, 100);
        Component modeText = Component.literal("Mode: ").append(hoveredMode.getDisplayName());
        guiGraphics.drawCenteredString(this.font, modeText, centerX, centerY - 65, 0xFFFFFF);
        guiGraphics.pose().popPose();
    }

    private void updateButtonsVisuals() {
        for (Map.Entry<WrenchMode, ButtonWidget> entry : buttons.entrySet()) {
            ButtonWidget btn = entry.getValue();
            if (entry.getKey() == hoveredMode) {
                btn.setButtonColor(ButtonColor.GRAY_SELECTED);
                btn.setIconTintColor(COLOR_ICON_ACTIVE);
            } else {
                btn.setButtonColor(ButtonColor.GRAY);
                btn.setIconTintColor(COLOR_ICON_INACTIVE);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();

        long windowId = Minecraft.getInstance().getWindow().getWindow();
        // Polled every tick rather than waiting for a key event; once key code 342 is no longer
        // down, the hovered mode's enum name is sent to the server and the screen closes.
        if (!InputConstants.isKeyDown(windowId, 342)) {
            PacketDistributor.sendToServer(new SetWrenchModePayload(hoveredMode.name()));
            this.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
