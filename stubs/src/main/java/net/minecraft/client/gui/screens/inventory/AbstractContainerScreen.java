// Stand-in for Minecraft's AbstractContainerScreen, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

// Centres an imageWidth x imageHeight panel; render draws the background, widgets, then the
// menu's active slots and the labels relative to the panel, noting the slot under the mouse.
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(leftPos, topPos, 0.0F);
        for (Slot slot : menu.slots) {
            if (slot.isActive()) renderSlot(guiGraphics, slot);
        }
        hoveredSlot = slotAt(mouseX, mouseY);
        renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
        // The stack the player carries follows the pointer.
        guiGraphics.renderItem(menu.getCarried(), mouseX - 8, mouseY - 8);
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16 && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16) {
                return slot;
            }
        }
        return null;
    }

    // A press that no widget takes, on a slot, is the game's slot click, sent to the server's menu: with shift held
    // a quick move, else a pick up or put down (button 0 the whole stack, 1 half or one).
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null) return false;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP, minecraft.player);
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        guiGraphics.renderItem(slot.getItem(), slot.x, slot.y);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            guiGraphics.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    // Closing the screen closes the menu, which the local player tells the server.
    @Override
    public void onClose() {
        if (minecraft.player instanceof LocalPlayer player) player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
