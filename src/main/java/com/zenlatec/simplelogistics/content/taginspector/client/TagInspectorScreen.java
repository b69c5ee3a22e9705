/*
 * Shows every item attribute id and tag id of the menu's ghost item in a scrollable list. The
 * selector button opens an item overlay; picking an item sends it to the server and also sets it
 * on the client menu. renderBg notices the change by comparing against a stored copy, rebuilds the
 * list and resets the scroll. While the overlay is visible, input goes to it first. Clicking a row
 * copies its raw id to the clipboard and shows a confirmation message.
 */
package com.zenlatec.simplelogistics.content.taginspector.client;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.taginspector.SetTagInspectorItemPayload;
import com.zenlatec.simplelogistics.content.taginspector.TagInspectorMenu;
import com.zenlatec.simplelogistics.core.client.ui.GlobalMessageOverlay;
import com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.jetbrains.annotations.NotNull;

public class TagInspectorScreen extends AbstractContainerScreen<TagInspectorMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/tag_inspector.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");

    private static final int BTN_SELECTOR_X = 31;
    private static final int BTN_SELECTOR_Y = 36;
    private static final int BTN_SELECTOR_SIZE = 18;

    private static final int TAG_AREA_Y = 11;
    private static final int TAG_AREA_WIDTH = 95;
    private static final int TAG_AREA_HEIGHT = 72;
    /**
     * Text starts one pixel inside the list area's border, whose corner is at 56,12.
     */
    private static final int TAG_TEXT_OFFSET_X = 56 + 1;
    private static final int TAG_TEXT_OFFSET_Y = 12 + 1;

    private static final int SCROLLBAR_X = 156;
    private static final int SCROLLBAR_Y = 11;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int SCROLLBAR_HEIGHT = 71;
    /**
     * A 15 px thumb in a 71 px track leaves 56 px of travel, which scrollOffs spans from 0 to 1.
     */
    private static final int SCROLL_THUMB_HEIGHT = 15;

    private ItemSelectionOverlay itemSelector;
    private List<String> cachedTags = List.of();
    /**
     * A copy of the last inspected stack, compared each frame to detect when the tag list must be
     * rebuilt.
     */
    private ItemStack lastItem = ItemStack.EMPTY;
    /**
     * Fraction of the scrollable range, kept within 0 to 1.
     */
    private float scrollOffs = 0.0F;
    /**
     * True from a left click on the scrollbar track until the mouse is released.
     */
    private boolean scrolling = false;

    public TagInspectorScreen(TagInspectorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 172;
    }

    @Override
    protected void init() {
        super.init();

        // The filter accepts every stack. Setting the ghost item on the local menu lets renderBg
        // pick up the new item without waiting for the server.
        this.itemSelector = new ItemSelectionOverlay(
                this,
                this.font,
                selectedStack -> {
                    PacketDistributor.sendToServer(new SetTagInspectorItemPayload(selectedStack));
                    this.menu.setGhostItem(selectedStack);
                },
                stack -> true
        );

        // Opens the item overlay; the button draws nothing but a hover highlight.
        this.addRenderableWidget(new CustomSelectorButton(
                this.leftPos + BTN_SELECTOR_X,
                this.topPos + BTN_SELECTOR_Y,
                b -> this.itemSelector.setVisible(true)
        ));
    }

    @Override
    public void render(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean isAnyOverlayVisible = (this.itemSelector != null && this.itemSelector.isVisible());

        // Passing -1,-1 while the overlay is open keeps slots and widgets underneath from showing
        // hover effects.
        if (isAnyOverlayVisible) {
            super.render(guiGraphics, -1, -1, partialTick);
        } else {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // The overlay is drawn last so it sits on top, and item tooltips are suppressed while it
        // is open.
        if (isAnyOverlayVisible) {
            this.itemSelector.render(guiGraphics, mouseX, mouseY, partialTick);
        } else {
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        ItemStack ghostItem = this.menu.getGhostItem();
        // The copy matters: storing the menu's own stack would make every later comparison against
        // the same object.
        if (!ItemStack.isSameItemSameComponents(ghostItem, lastItem)) {
            lastItem = ghostItem.copy();
            updateTags(ghostItem);
        }

        int startY = this.topPos + TAG_TEXT_OFFSET_Y;
        int startX = this.leftPos + TAG_TEXT_OFFSET_X;
        int lineHeight = 10;
        int totalContentHeight = cachedTags.size() * lineHeight;

        // Content taller than the 70 px inner area can scroll by the excess: 12 tags are 120 px,
        // giving 50 px of range, so scrollOffs 0.5 shifts the rows up by 25 px.
        int scrollOffsetPx = (int) (scrollOffs * Math.max(0, totalContentHeight - (TAG_AREA_HEIGHT - 2)));

        for (int i = 0; i < cachedTags.size(); i++) {
            int yPos = startY + (i * lineHeight) - scrollOffsetPx;

            // Rows are drawn if any part falls inside the area, so partly clipped top and bottom
            // rows still appear.
            if (yPos > this.topPos + TAG_AREA_Y - lineHeight && yPos < this.topPos + TAG_AREA_Y + TAG_AREA_HEIGHT) {

                // Highlights the hovered row, clamped vertically so it never spills outside the
                // list area.
                if (mouseX >= startX && mouseX <= startX + TAG_AREA_WIDTH - 4 &&
                        mouseY >= yPos && mouseY < yPos + lineHeight &&
                        mouseY >= this.topPos + TAG_AREA_Y && mouseY <= this.topPos + TAG_AREA_Y + TAG_AREA_HEIGHT) {

                    guiGraphics.fill(startX, Math.max(yPos, this.topPos + TAG_AREA_Y),
                            startX + TAG_AREA_WIDTH - 4, Math.min(yPos + lineHeight, this.topPos + TAG_AREA_Y + TAG_AREA_HEIGHT),
                            0x40FFFFFF);
                }

                UIUtils.renderScrollingString(
                        guiGraphics, this.font, getDisplayText(cachedTags.get(i)),
                        startX,
                        yPos,
                        TAG_AREA_WIDTH - 4,
                        this.topPos + TAG_AREA_Y,
                        TAG_AREA_HEIGHT,
                        0xFFFFFF
                );
            }
        }

        if (cachedTags.isEmpty()) {
            // Placeholder shown in black at the first row's position when the item has no
            // attributes or tags.
            guiGraphics.drawString(this.font, Component.translatable("gui.simplelogistics.tag_inspector.no_tags"), startX, startY - scrollOffsetPx, 0, false);
        }

        // Usar el sprite nativo de la scrollbar
        int scrollY = (int) (scrollOffs * (SCROLLBAR_HEIGHT - SCROLL_THUMB_HEIGHT));
        // scrollY maps the fraction onto the 56 px of travel: 0.5 puts the thumb 28 px down.
        guiGraphics.blitSprite(SCROLLER_SPRITE, this.leftPos + SCROLLBAR_X, this.topPos + SCROLLBAR_Y + scrollY, SCROLLBAR_WIDTH, SCROLL_THUMB_HEIGHT);
    }

    /**
     * Lists attribute ids first and tag ids after them; attribute ids are later shown via
     * getDisplayText, tag ids as written. Any change of item resets the scroll to the top.
     */
    private void updateTags(ItemStack stack) {
        if (stack.isEmpty()) {
            cachedTags = List.of();
        } else {
            List<String> combined = new ArrayList<>();
            for (ItemAttribute attr : ItemAttributeRegistry.getAllAttributes(stack, this.minecraft.level)) {
                combined.add(attr.getAttributeId());
            }
            stack.getTags().forEach(tag -> combined.add(tag.location().toString()));
            cachedTags = combined;
        }
        scrollOffs = 0.0f;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the overlay is open it gets every click, and nothing behind it reacts even when it
        // reports the click unused.
        if (itemSelector.isVisible()) return itemSelector.mouseClicked(mouseX, mouseY, button);

        int barLeft = this.leftPos + SCROLLBAR_X;
        int barTop = this.topPos + SCROLLBAR_Y;
        // A click anywhere on the track starts dragging, but the thumb only moves on the next drag
        // event.
        if (button == 0 && mouseX >= barLeft && mouseX <= barLeft + SCROLLBAR_WIDTH && mouseY >= barTop && mouseY <= barTop + SCROLLBAR_HEIGHT) {
            this.scrolling = true;
            return true;
        }

        int startY = this.topPos + TAG_TEXT_OFFSET_Y;
        int startX = this.leftPos + TAG_TEXT_OFFSET_X;

        if (button == 0 && mouseX >= startX && mouseX <= startX + TAG_AREA_WIDTH - 4 &&
                mouseY >= this.topPos + TAG_AREA_Y && mouseY <= this.topPos + TAG_AREA_Y + TAG_AREA_HEIGHT) {

            int lineHeight = 10;
            int totalContentHeight = cachedTags.size() * lineHeight;
            int scrollOffsetPx = (int) (scrollOffs * Math.max(0, totalContentHeight - (TAG_AREA_HEIGHT - 2)));

            // Converts the click to a row: 25 px below startY with no scroll is row 2. Clicks in
            // the 2 px between the area top and startY give -1 or -2, which integer division
            // truncates to row 0.
            int clickY = (int) mouseY - startY + scrollOffsetPx;
            int clickedRow = clickY / lineHeight;

            if (clickedRow >= 0 && clickedRow < cachedTags.size()) {
                String clickedTag = cachedTags.get(clickedRow);

                if (minecraft != null) {
                    // Copies the raw id, not the translated name shown for attributes.
                    minecraft.keyboardHandler.setClipboard(clickedTag);
                    if (minecraft.player != null) {
                        Component message = Component.translatable("gui.simplelogistics.tag_inspector.copied", Component.literal(clickedTag).withStyle(ChatFormatting.WHITE))
                                .withStyle(ChatFormatting.GREEN);
                        GlobalMessageOverlay.show(message);
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    }
                }
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (itemSelector.isVisible()) return itemSelector.mouseReleased(mouseX, mouseY, button);
        // Any release outside the overlay ends a thumb drag.
        this.scrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (itemSelector.isVisible() && itemSelector.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        if (this.scrolling) {
            int top = this.topPos + SCROLLBAR_Y;
            // Centres the thumb on the pointer: 35.5 px below the track top gives (35.5 − 7.5) /
            // 56 = 0.5.
            scrollOffs = ((float)mouseY - top - (SCROLL_THUMB_HEIGHT / 2.0f)) / (SCROLLBAR_HEIGHT - SCROLL_THUMB_HEIGHT);
            scrollOffs = Math.clamp(scrollOffs, 0.0f, 1.0f);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (itemSelector.isVisible()) {
            if (itemSelector.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }

        // One wheel notch moves 10 px of the range: 12 tags give 120 − 72 = 48 px, so each step is
        // about 0.21. A positive scrollY (wheel up) moves toward the top; with nothing to scroll,
        // the event goes to the superclass.
        int maxScroll = Math.max(0, cachedTags.size() * 10 - TAG_AREA_HEIGHT);
        if (maxScroll > 0) {
            float step = 10.0f / (float) maxScroll;
            scrollOffs = Math.clamp(scrollOffs - (float) scrollY * step, 0.0f, 1.0f);
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Attribute ids display as their translated names; any id the registry does not know, such as
     * a tag id, displays unchanged.
     */
    private String getDisplayText(String rawId) {
        ItemAttribute attr = ItemAttributeRegistry.getById(rawId);
        if (attr != null) return attr.getDisplayName().getString();
        return rawId;
    }

    @Override
    protected void renderLabels(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Routing keys to the overlay stops the container screen's own handling, which closes the
        // screen on the inventory key, from acting while the player types.
        if (itemSelector.isVisible()) {
            return itemSelector.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (itemSelector.isVisible()) {
            return itemSelector.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Invisible button: it draws only a translucent fill while hovered, and nothing otherwise.
     */
    private static class CustomSelectorButton extends Button {
        public CustomSelectorButton(int x, int y, OnPress onPress) {
            super(x, y, BTN_SELECTOR_SIZE, BTN_SELECTOR_SIZE, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            if (this.isHovered()) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x40FFFFFF);
            }
        }
    }
}
