/*
 * Collects three strings for one excavator entry and passes them to the caller's callback. The
 * fields sit at startY, startY + 30 and startY + 60, where startY is height / 2 - 50, and render
 * draws the labels at matching offsets. Add fires only when all three trimmed values are
 * non-empty; otherwise the screen stays open. Both Cancel and Add return to the parent screen
 * through onClose. Time is passed as a raw string, with no parsing here.
 */
package com.zenlatec.simplelogistics.core.client.config;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Modal screen for adding a single new excavator entry.
 * Shows three text fields: blockId, dropItem, time.
 */
public class AddExcavatorEntryScreen extends Screen {

    private final Screen parent;
    private final EntryCallback callback;

    private EditBox blockInput;
    private EditBox dropInput;
    private EditBox timeInput;

    /**
     * Values arrive trimmed and non-empty, but time is not checked to be a number.
     */
    public interface EntryCallback {
        void onEntryAdded(String blockId, String dropItem, String time);
    }

    public AddExcavatorEntryScreen(Screen parent, EntryCallback callback) {
        super(Component.literal("New Entry"));
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    protected void init() {
        int centerX = width / 2;
        int startY = height / 2 - 50;
        int fieldWidth = 200;

        // With a width of 400, each field spans x 140 to 340, and the labels start at x 90.
        blockInput = new EditBox(font, centerX - 60, startY, fieldWidth, 20, Component.empty());
        blockInput.setMaxLength(128);
        blockInput.setHint(Component.literal("Example: minecraft:stone").withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(blockInput);

        dropInput = new EditBox(font, centerX - 60, startY + 30, fieldWidth, 20, Component.empty());
        dropInput.setMaxLength(128);
        dropInput.setHint(Component.literal("Example: minecraft:cobblestone").withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(dropInput);

        timeInput = new EditBox(font, centerX - 60, startY + 60, fieldWidth, 20, Component.empty());
        // Time is capped at 10 characters, compared with 128 for the ids.
        timeInput.setMaxLength(10);
        timeInput.setHint(Component.literal("Example: 60").withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(timeInput);

        // Cancel starts at centerX - 105 and Add at centerX + 5, each 100 wide, which leaves a
        // centred 10-pixel gap.
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, btn -> onClose())
                .bounds(centerX - 55 - 50, startY + 100, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Add"), btn -> {
            String block = blockInput.getValue().trim();
            String drop = dropInput.getValue().trim();
            String time = timeInput.getValue().trim();
            // If any field is blank, the click does nothing and shows no message.
            if (!block.isEmpty() && !drop.isEmpty() && !time.isEmpty()) {
                callback.onEntryAdded(block, drop, time);
                // The callback runs first, then the screen switches back to the parent.
                onClose();
            }
        }).bounds(centerX + 55 - 50, startY + 100, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = width / 2;
        int startY = height / 2 - 50;

        guiGraphics.drawCenteredString(font, title, centerX, startY - 30, -1);
        // A label offset of 6 roughly centres the text against its 20-pixel field.
        guiGraphics.drawString(font, "Block:", centerX - 110, startY + 6, 0xE0E0E0);
        guiGraphics.drawString(font, "Drop:", centerX - 110, startY + 36, 0xE0E0E0);
        guiGraphics.drawString(font, "Time:", centerX - 110, startY + 66, 0xE0E0E0);
    }

    @Override
    public void onClose() {
        // Closing never calls the callback, so Cancel or Escape discards the input.
        minecraft.setScreen(parent);
    }
}
