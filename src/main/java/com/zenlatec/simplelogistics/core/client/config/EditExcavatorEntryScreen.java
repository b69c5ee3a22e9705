/*
 * Edits one existing excavator recipe entry, a semicolon-separated "block;drop;time" string held
 * at a given index of the parent list screen. init reads that entry from the parent's currentList,
 * splits it across three text boxes and gives each box a responder. The responder re-checks the
 * field, turns it red when the value is bad, and refreshes the Save button through validateInputs.
 * Save joins the trimmed fields with semicolons, hands the result to the parent's updateEntry and
 * returns to the parent; Cancel returns without writing anything.
 */
package com.zenlatec.simplelogistics.core.client.config;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EditExcavatorEntryScreen extends Screen {
    /**
     * Screen to return to on close. Its currentList supplies the entry being edited, and its
     * updateEntry receives the result.
     */
    private final AbstractListEditorScreen<?> parent;
    /**
     * Position of the edited entry in the parent's currentList. It is read in init and written
     * back on Save.
     */
    private final int index;
    
    private EditBox blockInput;
    private EditBox dropInput;
    private EditBox timeInput;
    private Button saveButton;

    /**
     * Per-field validity flags set by the responders. Save is enabled only when all three are
     * true.
     */
    private boolean isBlockValid = true;
    private boolean isDropValid = true;
    private boolean isTimeValid = true;

    public EditExcavatorEntryScreen(AbstractListEditorScreen<?> parent, int index, String currentData) {
        super(Component.literal("Edit Excavator Recipe"));
        this.parent = parent;
        this.index = index;
    }

    /**
     * Does nothing until init has built saveButton.
     */
    private void validateInputs() {
        if (saveButton != null) {
            saveButton.active = isBlockValid && isDropValid && isTimeValid;
        }
    }

    @Override
    protected void init() {
        int center = this.width / 2;
        int startY = this.height / 2 - 50;
        int boxWidth = 200;
        int boxX = center - 60;
        
        String currentData = parent.currentList.get(index);
        // Missing fields become empty strings. For example, "a;b" has no time, so that box starts
        // empty and fails validation, keeping Save disabled. split drops trailing empty fields, so
        // "a;b;" also yields only two parts.
        String[] parts = currentData.split(";");
        String currentBlock = parts.length > 0 ? parts[0] : "";
        String currentDrop = parts.length > 1 ? parts[1] : "";
        String currentTime = parts.length > 2 ? parts[2] : "";

        blockInput = new EditBox(this.font, boxX, startY, boxWidth, 20, Component.empty());
        blockInput.setMaxLength(128);
        blockInput.setValue(currentBlock);
        blockInput.setResponder(val -> {
            // A valid id must be non-blank and parse as a ResourceLocation. tryParse returns null
            // for characters a resource location forbids, such as ';', so a block or drop value
            // cannot add an extra field to the saved string.
            isBlockValid = !val.trim().isEmpty() && ResourceLocation.tryParse(val.trim()) != null;
            blockInput.setTextColor(isBlockValid ? 0xE0E0E0 : 0xFF0000);
            validateInputs();
        });
        this.addRenderableWidget(blockInput);

        dropInput = new EditBox(this.font, boxX, startY + 30, boxWidth, 20, Component.empty());
        dropInput.setMaxLength(128);
        dropInput.setValue(currentDrop);
        dropInput.setResponder(val -> {
            isDropValid = !val.trim().isEmpty() && ResourceLocation.tryParse(val.trim()) != null;
            dropInput.setTextColor(isDropValid ? 0xE0E0E0 : 0xFF0000);
            validateInputs();
        });
        this.addRenderableWidget(dropInput);

        timeInput = new EditBox(this.font, boxX, startY + 60, boxWidth, 20, Component.empty());
        timeInput.setMaxLength(10);
        timeInput.setValue(currentTime);
        // Time must parse as a double greater than zero: "2.5" passes, while "0", "-1" and "abc"
        // turn the box red and disable Save.
        timeInput.setResponder(val -> {
            try {
                double v = Double.parseDouble(val.trim());
                isTimeValid = v > 0;
                timeInput.setTextColor(isTimeValid ? 0xE0E0E0 : 0xFF0000);
            } catch (NumberFormatException e) { 
                isTimeValid = false; 
                timeInput.setTextColor(0xFF0000);
            }
            validateInputs();
        });
        this.addRenderableWidget(timeInput);

        // Cancel and Save are each 100 wide with a 10-pixel gap between them, centred on the
        // screen.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
                .bounds(center - 105, startY + 100, 100, 20).build());

        saveButton = Button.builder(Component.literal("Save"), b -> {
            // Each field is trimmed before joining, so " stone ; dirt ; 2 " is saved as
            // "stone;dirt;2".
            String newEntry = blockInput.getValue().trim() + ";" + dropInput.getValue().trim() + ";" + timeInput.getValue().trim();
            parent.updateEntry(index, newEntry);
            this.onClose();
        }).bounds(center + 5, startY + 100, 100, 20).build();
        this.addRenderableWidget(saveButton);
        
        // Sets Save's starting state. Setting the loaded values again runs each responder, so the
        // flags and colours match the loaded values before any edit.
        blockInput.setValue(currentBlock);
        dropInput.setValue(currentDrop);
        timeInput.setValue(currentTime);
        validateInputs();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        int center = this.width / 2;
        int startY = this.height / 2 - 50;
        // Labels sit 130 left of centre, beside boxes that start at center - 60. The +6 offsets
        // line each label up with the text inside its 20-high box.
        int labelLeft = center - 130;

        guiGraphics.drawCenteredString(font, this.title, center, startY - 30, -1);
        guiGraphics.drawString(font, "Block ID:", labelLeft, startY + 6, 0xE0E0E0);
        guiGraphics.drawString(font, "Drop ID:", labelLeft, startY + 36, 0xE0E0E0);
        guiGraphics.drawString(font, "Time (s):", labelLeft, startY + 66, 0xE0E0E0);
    }

    @Override
    public void onClose() {
        // Returns to the parent without saving anything; Save calls updateEntry before reaching
        // this.
        this.minecraft.setScreen(parent);
    }
}
