/*
 * Settings screen for one pipe side whose connection extracts from an inventory. It shares its
 * PipeFilterMenu with PipeFilterScreen and switches to that screen through the filter tab, or as
 * soon as the side stops extracting. The screen stores no settings of its own. Each frame, render
 * reads the distribution mode and filter priority from the client's PipeBlockEntity and repaints
 * the controls. Each mode, priority or paste click sends an UpdatePipeFilterPayload with an action
 * id and string data to the server. Copy and paste use the static clipboard tag on
 * PipeFilterScreen, so both screens share it.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilterMenu;
import com.zenlatec.simplelogistics.content.pipes.filter.UpdatePipeFilterPayload;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterScreen;
import com.zenlatec.simplelogistics.core.client.ui.GlobalMessageOverlay;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.client.widget.CheckboxWidget;
import com.zenlatec.simplelogistics.core.client.widget.TopTabButtonWidget;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class PipeLogisticsScreen extends AbstractContainerScreen<PipeFilterMenu> {
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/pipe_logistics_settings.png");
    private static final int GUI_WIDTH = 200;
    private static final int GUI_HEIGHT = 159;
    private static final int TEX_SIZE = 256;
    /**
     * Offset from the panel's corner to the texture's corner. The texture also covers the strip
     * left of the panel, where the sidebar sits at x - 16, and the strip above it, where the tabs
     * sit at y - 19.
     */
    private static final int BG_OFFSET_X = 16;
    private static final int BG_OFFSET_Y = 19;

    private static final int EXIT_BTN_X = 180, EXIT_BTN_Y = 5;
    private static final int BTN_X = 13, BTN_RR_Y = 24, BTN_NEAR_Y = 49, PRIO_BTN_X = 18, PRIO_BTN_Y = 74, PRIO_BTN_SIZE = 16;
    private static final int TEXT_MODE_X = 13, TEXT_MODE_Y = 9, TEXT_RR_X = 37, TEXT_RR_Y = 30, TEXT_NEAR_X = 37, TEXT_NEAR_Y = 56, TEXT_PRIO_X = 37, TEXT_PRIO_Y = 82;
    private static final int COLOR_TEXT_DEFAULT = 0x404040;

    /**
     * Action ids placed in the payload's action field by sendUpdate. The paste button sends 8
     * inline instead of using a constant.
     */
    private static final int ACTION_MODE_RR = 9;
    private static final int ACTION_MODE_NEAR = 10;
    private static final int ACTION_TOGGLE_PRIO = 11;

    private ButtonWidget btnRoundRobin;
    private ButtonWidget btnNearest;
    private CheckboxWidget chkPriority;
    private ButtonWidget sidebarCopy;
    private ButtonWidget sidebarPaste;

    public PipeLogisticsScreen(PipeFilterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These are set in the constructor, before init runs, so the base class centres the panel
        // from these dimensions rather than its defaults.
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // This is the same centring the base class uses. For example, a 480x270 scaled screen
        // gives x = (480 - 200) / 2 = 140 and y = (270 - 159) / 2 = 55, because integer division
        // drops the half.
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        // Tabs
        this.addRenderableWidget(new TopTabButtonWidget(x + 6, y - 19, ButtonIcon.FILTER, false, () -> {
            playClickSound();
            if (this.minecraft != null && this.minecraft.player != null) {
                // Hands the same menu, and so the same position and side, to the filter screen, so
                // both tabs edit one pipe side.
                this.minecraft.setScreen(new PipeFilterScreen(this.menu, this.minecraft.player.getInventory(), this.title));
            }
        }));

        this.addRenderableWidget(new TopTabButtonWidget(x + 28, y - 19, ButtonIcon.GEAR, true, null));

        // Close Button
        this.addRenderableWidget(new ButtonWidget(x + EXIT_BTN_X, y + EXIT_BTN_Y, 14, 14, ButtonColor.RED, ButtonIcon.CROSS, -1, Component.empty(), btn -> {
            playClickSound();
            this.onClose();
        }));

        // Buttons
        this.btnRoundRobin = new ButtonWidget(x + BTN_X, y + BTN_RR_Y, 20, 20, ButtonColor.GRAY, ButtonIcon.ROUND_ROBIN, 0xFF404040, Component.empty(), btn -> {
            playClickSound();
            sendUpdate(ACTION_MODE_RR);
        });
        this.addRenderableWidget(this.btnRoundRobin);

        this.btnNearest = new ButtonWidget(x + BTN_X, y + BTN_NEAR_Y, 20, 20, ButtonColor.GRAY, ButtonIcon.NEAREST, 0xFF404040, Component.empty(), btn -> {
            playClickSound();
            sendUpdate(ACTION_MODE_NEAR);
        });
        this.addRenderableWidget(this.btnNearest);

        // Prioritize Filters Checkbox
        this.chkPriority = new CheckboxWidget(x + PRIO_BTN_X, y + PRIO_BTN_Y, PRIO_BTN_SIZE, false, isChecked -> {
            playClickSound();
            // The widget's own isChecked value is not used. The sent value is the negation of what
            // the client block entity holds for this side, as the text "true" or "false". Nothing
            // is sent if the level or block entity is missing.
            if (this.minecraft != null && this.minecraft.level != null) {
                BlockEntity be = this.minecraft.level.getBlockEntity(this.menu.pos);
                if (be instanceof PipeBlockEntity pipe) {
                    boolean currentState = pipe.getPrioritizeFilters(this.menu.dir);
                    sendUpdate(ACTION_TOGGLE_PRIO, String.valueOf(!currentState));
                }
            }
        });
        this.addRenderableWidget(this.chkPriority);

        // Sidebar Buttons (Copy/Paste) - aligned vertically with tabs to the left
        this.sidebarCopy = new ButtonWidget(
                x - 16, y + 6,
                18, 18,
                ButtonColor.GRAY,
                ButtonIcon.COPY,
                0xFF404040,
                Component.empty(),
                btn -> {
                    playClickSound();
                    if (this.minecraft != null && this.minecraft.level != null) {
                        BlockEntity be = this.minecraft.level.getBlockEntity(this.menu.pos);
                        if (be instanceof PipeBlockEntity pipe) {
                            // The tag holds DistMode and PrioFilters for this side, plus Filter
                            // only when a non-empty filter exists. A copied empty filter therefore
                            // leaves no Filter key in the tag.
                            CompoundTag tag = new CompoundTag();
                            PipeFilter f = pipe.getFilter(this.menu.dir);
                            if (f != null && !f.isEmpty()) {
                                tag.put("Filter", f.save(this.minecraft.level.registryAccess()));
                            }
                            tag.putInt("DistMode", pipe.getDistributionMode(this.menu.dir));
                            tag.putBoolean("PrioFilters", pipe.getPrioritizeFilters(this.menu.dir));
                            // Stored in PipeFilterScreen's static field, so a copy made here can
                            // be pasted from either screen, and onto another pipe side, until it
                            // is overwritten.
                            PipeFilterScreen.clipboard = tag;

                            GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.copied").withStyle(ChatFormatting.GREEN));
                        }
                    }
                }
        );
        // Registered for input only, so super.render does not draw it. renderBg draws it instead.
        this.addWidget(this.sidebarCopy);

        this.sidebarPaste = new ButtonWidget(
                x - 16, y + 25,
                18, 18,
                ButtonColor.GRAY,
                ButtonIcon.PASTE,
                0xFF404040,
                Component.empty(),
                btn -> {
                    playClickSound();
                    if (PipeFilterScreen.clipboard != null) {
                        // The tag travels as its toString text, which for a CompoundTag is SNBT.
                        // Nothing is sent when the clipboard is empty.
                        sendUpdate(8, PipeFilterScreen.clipboard.toString()); // 8 = Paste
                        GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.pasted").withStyle(ChatFormatting.GREEN));
                    } else {
                        GlobalMessageOverlay.show(Component.translatable("gui.simplelogistics.config.paste_empty").withStyle(ChatFormatting.RED));
                    }
                }
        );
        this.addWidget(this.sidebarPaste);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Hands over to the filter screen whenever this side's connection is not
        // INVENTORY_EXTRACT, for example if the connection changes while the screen is open.
        // Returning early skips drawing this frame, and it also skips drawing when the client or
        // player is missing.
        if (!isExtractionMode()) { if (this.minecraft != null && this.minecraft.player != null) { this.minecraft.setScreen(new PipeFilterScreen(this.menu, this.minecraft.player.getInventory(), this.title)); } return; }
        if (this.minecraft != null && this.minecraft.level != null) {
            BlockEntity be = this.minecraft.level.getBlockEntity(this.menu.pos);
            if (be instanceof PipeBlockEntity pipe) {
                // Mode 0 highlights the round-robin button and mode 1 the nearest button; any
                // other value leaves both plain. Because this is read every frame, the controls
                // show what the client block entity currently holds, not what was last clicked.
                int mode = pipe.getDistributionMode(this.menu.dir);
                boolean prio = pipe.getPrioritizeFilters(this.menu.dir);

                if (this.btnRoundRobin != null) {
                    this.btnRoundRobin.setButtonColor(mode == 0 ? ButtonColor.GRAY_SELECTED : ButtonColor.GRAY);
                    this.btnRoundRobin.setIconTintColor(mode == 0 ? 0xFFFFFFFF : 0xFF404040);
                }
                if (this.btnNearest != null) {
                    this.btnNearest.setButtonColor(mode == 1 ? ButtonColor.GRAY_SELECTED : ButtonColor.GRAY);
                    this.btnNearest.setIconTintColor(mode == 1 ? 0xFFFFFFFF : 0xFF404040);
                }
                if (this.chkPriority != null) {
                    this.chkPriority.setChecked(prio);
                }
            }
        }
        super.render(gui, mouseX, mouseY, partialTick);
        // Tooltips are drawn after everything else so they sit on top of the widgets.
        this.renderTooltip(gui, mouseX, mouseY);
    }

    private boolean isExtractionMode() {
        if (this.minecraft != null && this.minecraft.level != null) {
            BlockState state = this.minecraft.level.getBlockState(this.menu.pos);
            if (state.getBlock() instanceof PipeBlock) {
                // A missing level or a block that is not a PipeBlock counts as not extracting.
                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(this.menu.dir));
                return conn == PipeConnection.INVENTORY_EXTRACT;
            }
        }
        return false;
    }

    /**
     * Left empty so the default title and inventory labels are not drawn. This screen's text is
     * drawn in renderBg instead.
     */
    @Override protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) { }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        // Sidebar
        if (this.sidebarCopy != null) this.sidebarCopy.render(gui, mouseX, mouseY, partialTick);
        if (this.sidebarPaste != null) this.sidebarPaste.render(gui, mouseX, mouseY, partialTick);

        // Background
        gui.blit(BG, x - BG_OFFSET_X, y - BG_OFFSET_Y, 0, 0, TEX_SIZE, TEX_SIZE, TEX_SIZE, TEX_SIZE);

        // Labels are drawn without shadow in dark grey, each to the right of its control. For
        // example, round robin's text at y 30 sits 6 pixels below its button's top at y 24.
        gui.drawString(this.font, Component.translatable("gui.simplelogistics.logistics.mode"), x + TEXT_MODE_X, y + TEXT_MODE_Y, COLOR_TEXT_DEFAULT, false);
        gui.drawString(this.font, Component.translatable("gui.simplelogistics.logistics.round_robin"), x + TEXT_RR_X, y + TEXT_RR_Y, COLOR_TEXT_DEFAULT, false);
        gui.drawString(this.font, Component.translatable("gui.simplelogistics.logistics.prefer_nearest"), x + TEXT_NEAR_X, y + TEXT_NEAR_Y, COLOR_TEXT_DEFAULT, false);
        gui.drawString(this.font, Component.translatable("gui.simplelogistics.logistics.prioritize_filters"), x + TEXT_PRIO_X, y + TEXT_PRIO_Y, COLOR_TEXT_DEFAULT, false);
    }

    /**
     * Plays the standard UI click locally; it does nothing if the client is missing.
     */
    private void playClickSound() { if (this.minecraft != null) this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F)); }
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return super.mouseClicked(mouseX, mouseY, button); }

    /**
     * Every update carries the menu's pipe position and side plus an empty item stack. The
     * one-argument form sends empty data.
     */
    private void sendUpdate(int action, String data) { PacketDistributor.sendToServer(new UpdatePipeFilterPayload(this.menu.pos, this.menu.dir, action, ItemStack.EMPTY, data)); }
    private void sendUpdate(int action) { sendUpdate(action, ""); }
}
