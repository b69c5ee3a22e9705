/*
 * Edits the numeric settings of one surface ore entry, stored as "id;rarity;richness;time" in the
 * parent list screen's currentList. The id comes from the string passed to the constructor; it is
 * shown in the heading and never edited. The other three fields are read from the parent's list in
 * init and placed in text boxes. Each box's responder parses its text and sets a validity flag and
 * colour, and validateInputs enables Save only when all three pass. Save rebuilds the four-field
 * string with the stored id and passes it to the parent's updateEntry before returning.
 */
package com.zenlatec.simplelogistics.core.client.config;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class EditSurfaceOreEntryScreen extends Screen {
    private final AbstractListEditorScreen<?> parent;
    private final int index;
    /**
     * First field of the entry. It stays fixed for the life of the screen and is written back
     * unchanged on Save.
     */
    private final String id;

    private EditBox rarityInput;
    private EditBox richnessInput;
    private EditBox timeInput;
    private Button saveButton;

    private boolean isRarityValid = true;
    private boolean isRichnessValid = true;
    private boolean isTimeValid = true;

    public EditSurfaceOreEntryScreen(AbstractListEditorScreen<?> parent, int index, String currentData) {
        super(Component.literal("Edit Ore Configuration"));
        this.parent = parent;
        this.index = index;
        
        String[] parts = currentData.split(";");
        // A string made only of separators, such as ";;", splits into zero parts and falls back to
        // "unknown". A leading ';' gives an empty id instead.
        this.id = parts.length > 0 ? parts[0] : "unknown";
    }

    private void validateInputs() {
        if (saveButton != null) {
            // Save stays enabled only while rarity, richness and time all parse and are in range.
            saveButton.active = isRarityValid && isRichnessValid && isTimeValid;
        }
    }

    @Override
    protected void init() {
        int center = this.width / 2;
        int startY = this.height / 2 - 50;
        int boxWidth = 150;
        int boxX = center - 30;
        
        String currentData = parent.currentList.get(index);
        String[] parts = currentData.split(";");
        // Index 0 is the id, which the constructor already kept, so the editable fields start at
        // index 1. Missing trailing fields become empty: "iron;5" leaves richness and time blank
        // and Save disabled.
        String currentRarity = parts.length > 1 ? parts[1] : "";
        String currentRichness = parts.length > 2 ? parts[2] : "";
        String currentTime = parts.length > 3 ? parts[3] : "";

        // Rarity
        rarityInput = new EditBox(this.font, boxX, startY, boxWidth, 20, Component.empty());
        // Responders are attached before setValue, so loading the current value below already runs
        // them. saveButton does not exist yet, so validateInputs only records the flags until the
        // call at the end of init.
        rarityInput.setResponder(val -> {
            try { 
                // Rarity must be a whole number above zero. "1.5", or a number beyond the int
                // range, throws and counts as invalid; "0" parses but fails the check.
                int v = Integer.parseInt(val.trim()); 
                isRarityValid = v > 0; 
                rarityInput.setTextColor(isRarityValid ? 0xE0E0E0 : 0xFF0000);
            } catch (NumberFormatException e) { 
                isRarityValid = false; 
                rarityInput.setTextColor(0xFF0000);
            }
            validateInputs();
        });
        rarityInput.setValue(currentRarity);
        this.addRenderableWidget(rarityInput);

        // Richness
        richnessInput = new EditBox(this.font, boxX, startY + 30, boxWidth, 20, Component.empty());
        richnessInput.setResponder(val -> {
            try { 
                int v = Integer.parseInt(val.trim()); 
                // Richness may be zero, unlike rarity and time.
                isRichnessValid = v >= 0; 
                richnessInput.setTextColor(isRichnessValid ? 0xE0E0E0 : 0xFF0000);
            } catch (NumberFormatException e) { 
                isRichnessValid = false; 
                richnessInput.setTextColor(0xFF0000);
            }
            validateInputs();
        });
        richnessInput.setValue(currentRichness);
        this.addRenderableWidget(richnessInput);

        // Time
        timeInput = new EditBox(this.font, boxX, startY + 60, boxWidth, 20, Component.empty());
        timeInput.setResponder(val -> {
            try {
                // Time accepts decimals, such as "0.5", and must be above zero.
                double v = Double.parseDouble(val.trim());
                isTimeValid = v > 0;
                timeInput.setTextColor(isTimeValid ? 0xE0E0E0 : 0xFF0000);
            } catch (NumberFormatException e) {
                isTimeValid = false;
                timeInput.setTextColor(0xFF0000);
            }
            validateInputs();
        });
        timeInput.setValue(currentTime);
        this.addRenderableWidget(timeInput);

        // Buttons
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
                .bounds(center - 105, startY + 100, 100, 20).build());

        saveButton = Button.builder(Component.literal("Save"), b -> {
            // The id goes first and each edited field is trimmed, so the saved entry keeps the
            // same four-field shape it was read with.
            String newEntry = id + ";" + rarityInput.getValue().trim() + ";" + 
                            richnessInput.getValue().trim() + ";" + timeInput.getValue().trim();
            parent.updateEntry(index, newEntry);
            this.onClose();
        }).bounds(center + 5, startY + 100, 100, 20).build();
        this.addRenderableWidget(saveButton);
        
        // Applies the flags gathered while the loaded values were set, so a bad stored value opens
        // with Save disabled.
        validateInputs();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        int center = this.width / 2;
        int startY = this.height / 2 - 50;
        int labelLeft = center - 130;

        // Capitalises the first character, so "iron" becomes "Editing: Iron". An empty id is
        // shown as is.
        String titleFormatted = "Editing: " + (id.isEmpty() ? id : id.substring(0, 1).toUpperCase() + id.substring(1));
        guiGraphics.drawCenteredString(font, titleFormatted, center, startY - 30, -1);
        
        // These labels use the same column 130 left of centre and the same +6 offsets to align
        // with the boxes at center - 30.
        guiGraphics.drawString(font, "Rarity (1/X):", labelLeft, startY + 6, 0xE0E0E0);
        guiGraphics.drawString(font, "Base Richness:", labelLeft, startY + 36, 0xE0E0E0);
        guiGraphics.drawString(font, "Mining Time (s):", labelLeft, startY + 66, 0xE0E0E0);
    }

    @Override
    public void onClose() {
        // Goes back to the parent. Edits not yet saved are dropped.
        this.minecraft.setScreen(parent);
    }
}
