/*
 * Draws and drives the client-side group menu: either a no-group page with a create button, or the
 * current group's member list with a leave button and, for the owner, invite and rename controls,
 * plus popups for naming, inviting, right-click member actions and confirmations. Every group
 * action goes to the server as a GroupActionPayload whose first argument is an action code (0
 * create, 1 leave, 2 invite, 3 kick, 4 make leader, 5 rename); create, leave and rename also
 * update ClientGroupCache straight away. The flags isCreating, isInviting, isRenaming and
 * contextMenuOpen, together with the confirmation overlay's visibility, decide which widgets
 * rebuildWidgets creates, what render draws and where input goes. tick watches the cache for group
 * or owner changes and rebuilds when one happens. While the confirmation overlay is visible, it
 * gets every mouse and key event before anything else.
 */
package com.zenlatec.simplelogistics.content.group.client;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.group.GroupActionPayload;
import com.zenlatec.simplelogistics.core.client.ClientEvents;
import com.zenlatec.simplelogistics.core.client.ui.ConfirmationOverlay;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.util.UIUtils;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Layout is in fixed pixels measured from the screen centre, so the same offsets recur in
 * rebuildWidgets, render and the mouse handlers and must be changed together.
 */
public class GroupScreen extends Screen {
    /**
     * Background textures are blitted from the top-left corner of a 256x256 sheet; both main
     * panels use a 227x190 region of it.
     */
    private static final ResourceLocation NO_GROUP_TEX = SimpleLogistics.getRL("textures/gui/groups/no_group_menu.png");
    private static final ResourceLocation CREATE_GROUP_TEX = SimpleLogistics.getRL("textures/gui/groups/create_group.png");
    private static final ResourceLocation GROUP_MENU_TEX = SimpleLogistics.getRL("textures/gui/groups/group_menu.png");
    private static final ResourceLocation INVITE_TEX = SimpleLogistics.getRL("textures/gui/selector_with_confirmation.png");
    private static final ResourceLocation CROWN_TEX = SimpleLogistics.getRL("textures/gui/groups/crown.png");
    private static final ResourceLocation LIST_ELEMENT_TEX = SimpleLogistics.getRL("textures/gui/element/list_element_generic.png");

    /**
     * Scrollbar thumb drawn as a 12x15 sprite for both lists.
     */
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    /**
     * Drawn nine-sliced, so the right-click menu can stretch to fit its widest label.
     */
    private static final ResourceLocation RIGHT_CLICK_WINDOW_TEX = SimpleLogistics.getRL("textures/gui/element/right_click_window.png");

    /**
     * The base buttons that set these flags go inactive while any of them is set, so normally only
     * one popup is open at a time.
     */
    private boolean isCreating = false;
    private boolean isInviting = false;
    private boolean isRenaming = false;
    /**
     * Scroll position as a fraction from 0 to 1 of the scrollable height. The member list and the
     * invite list share it, and opening the invite popup resets it to 0.
     */
    private float scrollOffs = 0.0f;
    /**
     * Set by a left-click on a scrollbar track and cleared on the next mouse release; mouseDragged
     * moves scrollOffs only while it is set.
     */
    private boolean scrolling = false;

    /**
     * Right-click menu state, used only by the group owner. It is anchored at the cursor position
     * of the click and targets the clicked member's UUID.
     */
    private boolean contextMenuOpen = false;
    private int contextMenuX = 0;
    private int contextMenuY = 0;
    private UUID contextMenuTarget = null;

    /**
     * Cache snapshot taken in init and after each detected change; tick compares the cache against
     * it.
     */
    private boolean lastHasGroup;
    private UUID lastOwner;

    private EditBox nameInput;
    /**
     * UUIDs ticked in the invite popup. Left-clicks toggle them and tick prunes them while
     * inviting.
     */
    private final Set<UUID> selectedPlayersToInvite = new HashSet<>();

    /**
     * Invite candidates: the connection's online players, minus the local player and anyone the
     * cache reports as being in a group.
     */
    private List<PlayerInfo> onlinePlayers = new ArrayList<>();
    private ConfirmationOverlay confirmationOverlay;

    /**
     * Each rebuild nulls these fields first and sets only the ones for the current mode, so
     * render's null checks skip the controls of inactive modes.
     */
    private ButtonWidget btnCloseBase;
    private ButtonWidget btnCreateGroup;
    private ButtonWidget btnLeaveGroup;
    private ButtonWidget btnOpenInvite;
    private ButtonWidget btnEditName;
    private ButtonWidget btnCancelCreate;
    private ButtonWidget btnAcceptCreate;
    private ButtonWidget btnCancelRename;
    private ButtonWidget btnAcceptRename;
    private ButtonWidget closeInviteBtn;
    private ButtonWidget acceptInviteBtn;

    public GroupScreen() {
        super(Component.translatable("gui.simplelogistics.group_menu"));
    }

    @Override
    protected void init() {
        // Screen calls init when the screen opens and again after a resize, so every popup is
        // closed and the overlay is recreated both times.
        this.isCreating = false;
        this.isInviting = false;
        this.isRenaming = false;
        this.contextMenuOpen = false;
        this.lastHasGroup = ClientGroupCache.hasGroup();
        this.lastOwner = ClientGroupCache.getGroupOwner();

        this.confirmationOverlay = new ConfirmationOverlay(this);
        this.rebuildWidgets();
    }

    @Override
    public void tick() {
        super.tick();
        // The cache can change while the screen is open. A change in membership or owner triggers
        // a rebuild so the owner-only buttons match the new state.
        boolean currentHasGroup = ClientGroupCache.hasGroup();
        UUID currentOwner = ClientGroupCache.getGroupOwner();

        if (currentHasGroup != this.lastHasGroup || !Objects.equals(currentOwner, this.lastOwner)) {
            this.lastHasGroup = currentHasGroup;
            this.lastOwner = currentOwner;
            // Losing the group closes every popup and the confirmation overlay, since they all act
            // on that group.
            if (!currentHasGroup) {
                this.isCreating = false;
                this.isInviting = false;
                this.isRenaming = false;
                this.contextMenuOpen = false;
                if (this.confirmationOverlay != null) this.confirmationOverlay.setVisible(false);
            }
            this.rebuildWidgets();
        }

        // While inviting, the candidate list is refreshed every tick. Selections are dropped for
        // players who have joined a group or whose UUID has left the connection's player list.
        if (this.isInviting) {
            refreshOnlinePlayers();
            this.selectedPlayersToInvite.removeIf(uuid -> ClientGroupCache.isPlayerInAnyGroup(uuid) || (minecraft != null && minecraft.getConnection() != null && minecraft.getConnection().getPlayerInfo(uuid) == null));
        }
    }

    private void refreshOnlinePlayers() {
        // Does nothing until there is both a connection and a local player. The new ArrayList copy
        // lets removeIf filter without touching the connection's own collection.
        if (minecraft == null || minecraft.getConnection() == null || minecraft.player == null) return;
        this.onlinePlayers = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
        UUID myId = minecraft.player.getUUID();
        this.onlinePlayers.removeIf(pi -> {
            UUID id = pi.getProfile().getId();
            return id.equals(myId) || ClientGroupCache.isPlayerInAnyGroup(id);
        });
    }

    @Override
    public void rebuildWidgets() {
        // clearWidgets removes every widget, including the edit box, so the current mode's
        // controls are re-created from scratch on each call.
        this.clearWidgets();

        this.btnCloseBase = null;
        this.btnCreateGroup = null;
        this.btnLeaveGroup = null;
        this.btnOpenInvite = null;
        this.btnEditName = null;
        this.btnCancelCreate = null;
        this.btnAcceptCreate = null;
        this.btnCancelRename = null;
        this.btnAcceptRename = null;
        this.closeInviteBtn = null;
        this.acceptInviteBtn = null;
        this.nameInput = null;

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // These offsets centre the 227x190 main panel; for example, a 480x270 screen gives leftPos
        // 127 and topPos 40.
        int leftPos = centerX - 113;
        int topPos = centerY - 95;

        boolean hasGroup = ClientGroupCache.hasGroup();
        // Base buttons are made inactive whenever a popup or the confirmation overlay is open, so
        // clicks that land behind a popup do nothing.
        boolean overlayOpen = isCreating || isInviting || isRenaming || (confirmationOverlay != null && confirmationOverlay.isVisible());

        this.btnCloseBase = new ButtonWidget(leftPos + 205, topPos + 4, 14, 14, ButtonColor.RED, ButtonIcon.CROSS, Component.empty(), btn -> this.onClose());
        this.btnCloseBase.active = !overlayOpen;
        this.addRenderableWidget(this.btnCloseBase);

        if (!hasGroup) {
            this.btnCreateGroup = new ButtonWidget(leftPos + 75, topPos + 87, 76, 16, ButtonColor.GREEN, Component.translatable("gui.simplelogistics.create_group"), btn -> {
                this.isCreating = true;
                this.rebuildWidgets();
            });
            this.btnCreateGroup.active = !overlayOpen;
            this.addRenderableWidget(this.btnCreateGroup);
        } else {
            this.btnLeaveGroup = new ButtonWidget(leftPos + 173, topPos + 166, 46, 16, ButtonColor.RED, Component.translatable("gui.simplelogistics.leave"), btn -> {
                // Leaving asks for confirmation first. On accept it sends code 1 with no name or
                // targets, clears the cache (null name, null owner, empty member map), closes the
                // invite and rename popups and rebuilds. On cancel it only rebuilds.
                this.confirmationOverlay.show(Component.translatable("gui.simplelogistics.confirm.leave"), Component.translatable("gui.simplelogistics.accept"), Component.translatable("gui.simplelogistics.cancel"),
                        () -> {
                            PacketDistributor.sendToServer(new GroupActionPayload(1, Optional.empty(), List.of()));
                            ClientGroupCache.updateGroup(null, null, Map.of());
                            this.isInviting = false;
                            this.isRenaming = false;
                            this.rebuildWidgets();
                        }, this::rebuildWidgets);
                // Rebuilding right after show lets overlayOpen see the visible overlay, so the
                // base buttons become inactive.
                this.rebuildWidgets();
            });
            this.btnLeaveGroup.active = !overlayOpen;
            this.addRenderableWidget(this.btnLeaveGroup);

            // Compares the local player with the cached owner; a null owner counts as not being
            // the owner.
            boolean isOwner = minecraft.player.getUUID().equals(ClientGroupCache.getGroupOwner());
            if (isOwner) {
                // Opening the invite popup resets the scroll, empties the selection and fetches a
                // fresh candidate list before rebuilding.
                this.btnOpenInvite = new ButtonWidget(leftPos + 8, topPos + 29, 16, 16, ButtonColor.GREEN, ButtonIcon.ADD, Component.empty(), btn -> {
                    this.isInviting = true;
                    this.scrollOffs = 0.0f;
                    this.selectedPlayersToInvite.clear();
                    refreshOnlinePlayers();
                    this.rebuildWidgets();
                });
                this.btnOpenInvite.active = !overlayOpen;
                this.addRenderableWidget(this.btnOpenInvite);

                // The edit button sits 4 px to the right of the name that render draws at
                // leftPos+8, using the same "Group" fallback so the two line up. A 50 px wide name
                // puts the button at leftPos+62.
                String currentName = ClientGroupCache.getGroupName() != null ? ClientGroupCache.getGroupName() : "Group";
                int nameWidth = this.font.width(currentName);
                this.btnEditName = new ButtonWidget(leftPos + 8 + nameWidth + 4, topPos + 4, 14, 14, ButtonColor.GREEN, ButtonIcon.EDIT, Component.empty(), btn -> {
                    this.isRenaming = true;
                    this.rebuildWidgets();
                });
                this.btnEditName.active = !overlayOpen;
                this.addRenderableWidget(this.btnEditName);
            }
        }

        if (isCreating || isRenaming) {
            // The name popup is 141x67, centred. Its borderless edit box sits 8 px in and 26 px
            // down, is 124x10 and is drawn over the popup texture.
            int popupLeftPos = centerX - 70;
            int popupTopPos = centerY - 33;

            this.nameInput = new EditBox(this.font, popupLeftPos + 8, popupTopPos + 26, 124, 10, Component.empty());
            // Group names are capped at 24 characters here.
            this.nameInput.setMaxLength(24);
            this.nameInput.setBordered(false);
            if (isCreating) {
                // Create prefills "<player name>'s group" and rename prefills the current name.
                // mouseClicked compares against the same default to decide whether to select all
                // the text.
                this.nameInput.setValue(minecraft.player.getGameProfile().getName() + "'s group");
            } else {
                this.nameInput.setValue(ClientGroupCache.getGroupName() != null ? ClientGroupCache.getGroupName() : "");
            }
            this.addRenderableWidget(this.nameInput);

            if (isCreating) {
                this.btnCancelCreate = new ButtonWidget(popupLeftPos + 7, popupTopPos + 44, 45, 16, ButtonColor.RED, Component.translatable("gui.simplelogistics.cancel"), btn -> { this.isCreating = false; this.rebuildWidgets(); });
                this.addRenderableWidget(this.btnCancelCreate);
                this.btnAcceptCreate = new ButtonWidget(popupLeftPos + 88, popupTopPos + 44, 45, 16, ButtonColor.GREEN, Component.translatable("gui.simplelogistics.accept"), btn -> {
                    // Create sends code 0 with the typed name, then caches the group with the
                    // local player as owner and only member, so the rebuild that follows, and the
                    // next tick, read the new group from the cache.
                    PacketDistributor.sendToServer(new GroupActionPayload(0, Optional.of(nameInput.getValue()), List.of()));
                    ClientGroupCache.updateGroup(nameInput.getValue(), minecraft.player.getUUID(), Map.of(minecraft.player.getUUID(), minecraft.player.getGameProfile().getName()));
                    this.isCreating = false;
                    this.rebuildWidgets();
                });
                this.addRenderableWidget(this.btnAcceptCreate);
            } else {
                this.btnCancelRename = new ButtonWidget(popupLeftPos + 7, popupTopPos + 44, 45, 16, ButtonColor.RED, Component.translatable("gui.simplelogistics.cancel"), btn -> { this.isRenaming = false; this.rebuildWidgets(); });
                this.addRenderableWidget(this.btnCancelRename);
                this.btnAcceptRename = new ButtonWidget(popupLeftPos + 88, popupTopPos + 44, 45, 16, ButtonColor.GREEN, Component.translatable("gui.simplelogistics.done"), btn -> {
                    // Rename sends code 5 and changes only the name in the cache, keeping the
                    // owner and member map as they are.
                    PacketDistributor.sendToServer(new GroupActionPayload(5, Optional.of(nameInput.getValue()), List.of()));
                    ClientGroupCache.updateGroup(nameInput.getValue(), ClientGroupCache.getGroupOwner(), ClientGroupCache.getGroupMembersMap());
                    this.isRenaming = false;
                    this.rebuildWidgets();
                });
                this.addRenderableWidget(this.btnAcceptRename);
            }
        }

        if (isInviting) {
            // Centres the 176x159 invite popup.
            int invLeftPos = centerX - 88;
            int invTopPos = centerY - 79;

            this.closeInviteBtn = new ButtonWidget(invLeftPos + 154, invTopPos + 4, 14, 14, ButtonColor.RED, ButtonIcon.CROSS, Component.empty(), btn -> {
                this.isInviting = false;
                this.rebuildWidgets();
            });
            this.addRenderableWidget(this.closeInviteBtn);

            this.acceptInviteBtn = new ButtonWidget(invLeftPos + 119, invTopPos + 134, 49, 16, ButtonColor.GREEN, Component.translatable("gui.simplelogistics.invite"), btn -> {
                // The invite is sent as code 2 with the selected UUIDs only if at least one player
                // is ticked; the popup closes in either case.
                if (!this.selectedPlayersToInvite.isEmpty()) {
                    PacketDistributor.sendToServer(new GroupActionPayload(2, Optional.empty(), new ArrayList<>(this.selectedPlayersToInvite)));
                }
                this.isInviting = false;
                this.rebuildWidgets();
            });
            this.addRenderableWidget(this.acceptInviteBtn);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the background comes from the base class. Every widget is drawn by the explicit
        // calls below, which lets each popup's controls sit inside its own raised pose layer.
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        int leftPos = centerX - 113;
        int topPos = centerY - 95;

        if (!ClientGroupCache.hasGroup()) {
            guiGraphics.blit(NO_GROUP_TEX, leftPos, topPos, 0, 0, 227, 190, 256, 256);
            Component text = Component.translatable("gui.simplelogistics.not_in_group");
            // Centred on the panel: x is leftPos+113 minus half the text width.
            guiGraphics.drawString(this.font, text, leftPos + 113 - this.font.width(text) / 2, topPos + 75, 0x404040, false);
        } else {
            guiGraphics.blit(GROUP_MENU_TEX, leftPos, topPos, 0, 0, 227, 190, 256, 256);
            guiGraphics.drawString(this.font, ClientGroupCache.getGroupName() != null ? ClientGroupCache.getGroupName() : "Group", leftPos + 8, topPos + 7, 0x404040, false);
            // The invite label is shown only to the owner, next to the add button at (8,29).
            if (minecraft.player.getUUID().equals(ClientGroupCache.getGroupOwner())) {
                guiGraphics.drawString(this.font, Component.translatable("gui.simplelogistics.invite_players"), leftPos + 27, topPos + 32, 0x404040, false);
            }
            renderMemberList(guiGraphics, leftPos, topPos, mouseX, mouseY);
        }

        if (this.btnCloseBase != null) this.btnCloseBase.render(guiGraphics, mouseX, mouseY, partialTick);
        if (this.btnCreateGroup != null) this.btnCreateGroup.render(guiGraphics, mouseX, mouseY, partialTick);
        if (this.btnLeaveGroup != null) this.btnLeaveGroup.render(guiGraphics, mouseX, mouseY, partialTick);
        if (this.btnOpenInvite != null) this.btnOpenInvite.render(guiGraphics, mouseX, mouseY, partialTick);
        if (this.btnEditName != null) this.btnEditName.render(guiGraphics, mouseX, mouseY, partialTick);

        // The context menu is raised to z 300. Its width is the wider of the two labels plus 12
        // px; its height is 28, holding two 12 px rows that start 2 px in. mouseClicked repeats
        // the same sizing for hit-testing.
        if (this.contextMenuOpen) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 300);

            Component kickText = Component.translatable("gui.simplelogistics.kick");
            Component leaderText = Component.translatable("gui.simplelogistics.make_leader");
            int maxTextWidth = Math.max(this.font.width(kickText), this.font.width(leaderText));
            int menuWidth = maxTextWidth + 12;
            int menuHeight = 28;

            UIUtils.renderNineSlice(guiGraphics, RIGHT_CLICK_WINDOW_TEX, contextMenuX, contextMenuY, menuWidth, menuHeight);

            // hoverY is measured from the first row: 0 to 11 highlights kick and 12 to 23
            // highlights make-leader, both within 2 px of the side edges.
            int hoverY = mouseY - contextMenuY - 2;
            boolean hoveredKick = hoverY >= 0 && hoverY < 12 && mouseX >= contextMenuX + 2 && mouseX <= contextMenuX + menuWidth - 2;
            boolean hoveredLeader = hoverY >= 12 && hoverY < 24 && mouseX >= contextMenuX + 2 && mouseX <= contextMenuX + menuWidth - 2;

            if (hoveredKick) guiGraphics.fill(contextMenuX + 2, contextMenuY + 2, contextMenuX + menuWidth - 2, contextMenuY + 14, 0x40FFFFFF);
            guiGraphics.drawString(this.font, kickText, contextMenuX + 6, contextMenuY + 4, 0x404040, false);

            if (hoveredLeader) guiGraphics.fill(contextMenuX + 2, contextMenuY + 14, contextMenuX + menuWidth - 2, contextMenuY + 26, 0x40FFFFFF);
            guiGraphics.drawString(this.font, leaderText, contextMenuX + 6, contextMenuY + 16, 0x404040, false);

            guiGraphics.pose().popPose();
        }

        // Name and invite popups are raised to z 200 and dim the whole screen with translucent
        // black before drawing the popup texture.
        if (isCreating || isRenaming) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 200);

            guiGraphics.fill(0, 0, this.width, this.height, 0x80000000);
            // Resets the shader colour after the fill so the popup texture is blitted untinted.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            int popupLeftPos = centerX - 70;
            int popupTopPos = centerY - 33;
            guiGraphics.blit(CREATE_GROUP_TEX, popupLeftPos, popupTopPos, 0, 0, 141, 67, 256, 256);

            Component titleText = isCreating ? Component.translatable("gui.simplelogistics.create_group") : Component.translatable("gui.simplelogistics.rename_group");
            guiGraphics.drawString(this.font, titleText, popupLeftPos + 7, popupTopPos + 8, 0x404040, false);

            if (this.nameInput != null) this.nameInput.render(guiGraphics, mouseX, mouseY, partialTick);
            if (isCreating) {
                if (this.btnCancelCreate != null) this.btnCancelCreate.render(guiGraphics, mouseX, mouseY, partialTick);
                if (this.btnAcceptCreate != null) this.btnAcceptCreate.render(guiGraphics, mouseX, mouseY, partialTick);
            } else {
                if (this.btnCancelRename != null) this.btnCancelRename.render(guiGraphics, mouseX, mouseY, partialTick);
                if (this.btnAcceptRename != null) this.btnAcceptRename.render(guiGraphics, mouseX, mouseY, partialTick);
            }
            guiGraphics.pose().popPose();
        } else if (isInviting) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 200);

            guiGraphics.fill(0, 0, this.width, this.height, 0x80000000);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            int invLeftPos = centerX - 88;
            int invTopPos = centerY - 79;
            guiGraphics.blit(INVITE_TEX, invLeftPos, invTopPos, 0, 0, 176, 159, 256, 256);
            guiGraphics.drawString(this.font, Component.translatable("gui.simplelogistics.invite_players"), invLeftPos + 7, invTopPos + 7, 0x404040, false);

            renderInviteList(guiGraphics, invLeftPos, invTopPos, mouseX, mouseY);

            if (this.closeInviteBtn != null) this.closeInviteBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            if (this.acceptInviteBtn != null) this.acceptInviteBtn.render(guiGraphics, mouseX, mouseY, partialTick);

            guiGraphics.pose().popPose();
        }

        // The confirmation overlay is drawn last so it sits above every other layer.
        if (this.confirmationOverlay != null) this.confirmationOverlay.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The member viewport is 142x132 at panel offset (8,50), with 20 px rows. With 10 members,
     * maxScroll is 200-132 = 68, and scrollOffs 0.5 shifts the rows up by 34 px.
     */
    private void renderMemberList(GuiGraphics guiGraphics, int leftPos, int topPos, int mouseX, int mouseY) {
        int listX = leftPos + 8;
        int listY = topPos + 50;
        int width = 142;
        int height = 132;

        List<UUID> members = new ArrayList<>(ClientGroupCache.getMembers());
        int totalRows = members.size();
        int maxScroll = Math.max(0, (totalRows * 20) - height);
        int scrollOffsetPixels = (int) (this.scrollOffs * maxScroll);

        // The scissor clips rows that are only partly inside the viewport.
        guiGraphics.enableScissor(listX, listY, listX + width, listY + height);

        for (int i = 0; i < totalRows; i++) {
            int itemY = listY + (i * 20) - scrollOffsetPixels;
            // Rows lying entirely outside the viewport are skipped.
            if (itemY + 20 < listY || itemY > listY + height) continue;

            UUID memberId = members.get(i);
            boolean hovered = mouseX >= listX && mouseX <= listX + width &&
                    mouseY >= itemY && mouseY <= itemY + 20 && mouseY >= listY && mouseY <= listY + height;

            // Hover highlighting is switched off whenever any popup, the context menu or the
            // confirmation overlay is open.
            if (this.isInviting || this.isCreating || this.isRenaming || this.contextMenuOpen || (this.confirmationOverlay != null && this.confirmationOverlay.isVisible())) hovered = false;

            renderListElement(guiGraphics, listX, itemY, width, memberId, hovered, false);
        }

        guiGraphics.disableScissor();

        // With scrollOffs at 0.5, the thumb sits at topPos+108.
        int thumbY = topPos + 51 + (int) (this.scrollOffs * 115); // 51 offset top, 115 range
        guiGraphics.blitSprite(SCROLLER_SPRITE, leftPos + 155, thumbY, 12, 15);
    }

    /**
     * The invite viewport is 143x101 at popup offset (7,25). Its thumb travels 84 px, matching the
     * divisor mouseDragged uses.
     */
    private void renderInviteList(GuiGraphics guiGraphics, int leftPos, int topPos, int mouseX, int mouseY) {
        int listX = leftPos + 7;
        int listY = topPos + 25;
        int width = 143;
        int height = 101;

        int totalRows = onlinePlayers.size();
        int maxScroll = Math.max(0, (totalRows * 20) - height);
        int scrollOffsetPixels = (int) (this.scrollOffs * maxScroll);

        guiGraphics.enableScissor(listX, listY, listX + width, listY + height);

        for (int i = 0; i < totalRows; i++) {
            int itemY = listY + (i * 20) - scrollOffsetPixels;
            if (itemY + 20 < listY || itemY > listY + height) continue;

            PlayerInfo info = onlinePlayers.get(i);
            boolean hovered = mouseX >= listX && mouseX <= listX + width &&
                    mouseY >= itemY && mouseY <= itemY + 20 && mouseY >= listY && mouseY <= listY + height;

            if (this.confirmationOverlay != null && this.confirmationOverlay.isVisible()) hovered = false;

            // Ticked players get the green selection tint.
            boolean selected = this.selectedPlayersToInvite.contains(info.getProfile().getId());
            renderListElement(guiGraphics, listX, itemY, width, info.getProfile().getId(), hovered, selected);
        }

        guiGraphics.disableScissor();

        int thumbY = topPos + 26 + (int) (this.scrollOffs * 84);
        guiGraphics.blitSprite(SCROLLER_SPRITE, leftPos + 155, thumbY, 12, 15);
    }

    private void renderListElement(GuiGraphics guiGraphics, int x, int y, int width, UUID uuid, boolean hovered, boolean selected) {
        // Each row is a 20 px nine-sliced element. The selected tint takes precedence over the
        // hover tint.
        UIUtils.renderNineSlice(guiGraphics, LIST_ELEMENT_TEX, x, y, width, 20);

        if (hovered || selected) {
            guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 19, selected ? 0x6000FF00 : 0x30FFFFFF);
        }

        // The name comes from the cached member name first, then the online profile, then the
        // first 8 characters of the UUID string; info is null when the UUID is not in the
        // connection's player list.
        PlayerInfo info = minecraft.getConnection().getPlayerInfo(uuid);
        String cachedName = ClientGroupCache.getMemberName(uuid);
        String name = cachedName != null ? cachedName : (info != null ? info.getProfile().getName() : uuid.toString().substring(0, 8));

        PlayerSkin skin;
        if (info != null) {
            skin = info.getSkin();
        } else {
            // Members who are not online get a skin looked up from a profile built from their UUID
            // and resolved name.
            skin = minecraft.getSkinManager().getInsecureSkin(new GameProfile(uuid, name));
        }

        PlayerFaceRenderer.draw(guiGraphics, skin, x + 2, y + 2, 16);

        guiGraphics.drawString(this.font, name, x + 20, y + 6, 0x404040, false);

        // The owner's row gets a 9x9 crown placed 2 px after the name.
        if (uuid.equals(ClientGroupCache.getGroupOwner())) {
            int nameWidth = this.font.width(name);
            guiGraphics.blit(CROWN_TEX, x + 20 + nameWidth + 2, y + 5, 0, 0, 9, 9, 9, 9);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The confirmation overlay takes the scroll first, and an open context menu blocks
        // scrolling altogether.
        if (this.confirmationOverlay != null && this.confirmationOverlay.isVisible()) return this.confirmationOverlay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (this.contextMenuOpen) return false;

        if (this.isInviting) {
            int height = 101;
            int totalRows = onlinePlayers.size();
            int maxScroll = Math.max(0, (totalRows * 20) - height);
            if (maxScroll > 0) {
                // One notch moves by 1/(rows - visible rows), where visible rows is 101/20 = 5
                // here and 132/20 = 6 for members. With 10 members, each notch moves 0.25. The
                // maxScroll > 0 check guarantees at least one row beyond the visible count, so the
                // divisor is at least 1.
                this.scrollOffs = (float) (this.scrollOffs - scrollY / ((float) totalRows - (height / 20)));
                this.scrollOffs = Mth.clamp(this.scrollOffs, 0.0f, 1.0f);
                return true;
            }
        } else if (ClientGroupCache.hasGroup() && !isCreating && !isRenaming) {
            int height = 132;
            int totalRows = ClientGroupCache.getMembers().size();
            int maxScroll = Math.max(0, (totalRows * 20) - height);
            if (maxScroll > 0) {
                this.scrollOffs = (float) (this.scrollOffs - scrollY / ((float) totalRows - (height / 20)));
                this.scrollOffs = Mth.clamp(this.scrollOffs, 0.0f, 1.0f);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are handled in this order: confirmation overlay, context menu, name box,
        // scrollbars and invite rows, opening the right-click menu, then the base class.
        if (this.confirmationOverlay != null && this.confirmationOverlay.isVisible()) return this.confirmationOverlay.mouseClicked(mouseX, mouseY, button);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        if (this.contextMenuOpen) {
            Component kickText = Component.translatable("gui.simplelogistics.kick");
            Component leaderText = Component.translatable("gui.simplelogistics.make_leader");
            int maxTextWidth = Math.max(this.font.width(kickText), this.font.width(leaderText));
            int menuWidth = maxTextWidth + 12;
            int menuHeight = 28;

            if (mouseX >= contextMenuX && mouseX <= contextMenuX + menuWidth && mouseY >= contextMenuY && mouseY <= contextMenuY + menuHeight) {
                if (button == 0) {
                    // The option is picked by 12 px rows after a 2 px inset. Clicks in the bottom
                    // border give index 2, which matches neither option and only closes the menu.
                    int optionIndex = (int) (mouseY - contextMenuY - 2) / 12;
                    // The target is copied to a local so the confirmation callbacks keep it even
                    // if contextMenuTarget changes later.
                    UUID target = this.contextMenuTarget;

                    if (optionIndex == 0) {
                        this.confirmationOverlay.show(Component.translatable("gui.simplelogistics.confirm.kick"), Component.translatable("gui.simplelogistics.accept"), Component.translatable("gui.simplelogistics.cancel"),
                                () -> {
                                    // Kick sends code 3 with the target; make-leader below sends
                                    // code 4. Both play a click sound on accept.
                                    PacketDistributor.sendToServer(new GroupActionPayload(3, Optional.empty(), List.of(target)));
                                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                                    this.rebuildWidgets();
                                }, this::rebuildWidgets);
                        // Rebuilding makes the base buttons inactive while the confirmation is
                        // shown.
                        this.rebuildWidgets();
                    } else if (optionIndex == 1) {
                        this.confirmationOverlay.show(Component.translatable("gui.simplelogistics.confirm.leader"), Component.translatable("gui.simplelogistics.accept"), Component.translatable("gui.simplelogistics.cancel"),
                                () -> {
                                    PacketDistributor.sendToServer(new GroupActionPayload(4, Optional.empty(), List.of(target)));
                                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                                    this.rebuildWidgets();
                                }, this::rebuildWidgets);
                        this.rebuildWidgets();
                    }
                    this.contextMenuOpen = false;
                    return true;
                }
            } else {
                // Clicking outside the menu closes it. A left click is consumed there, while other
                // buttons carry on to the handling below.
                this.contextMenuOpen = false;
                if (button == 0) return true;
            }
        }

        if (button == 0) {
            if (isCreating || isRenaming) {
                if (this.nameInput != null) {
                    int popupLeftPos = centerX - 70;
                    int popupTopPos = centerY - 33;
                    // The hit area covers the edit box's 124 px width and extends 4 px above its
                    // 10 px height.
                    if (mouseX >= popupLeftPos + 8 && mouseX <= popupLeftPos + 132 && mouseY >= popupTopPos + 22 && mouseY <= popupTopPos + 36) {
                        this.setFocused(nameInput);
                        this.nameInput.setFocused(true);

                        // If the field still holds the default text, the whole text is selected so
                        // typing replaces it. Otherwise the click is forwarded with y fixed at
                        // popupTopPos+30, inside the box row, so only x places the cursor.
                        String defaultText = isCreating ? minecraft.player.getGameProfile().getName() + "'s group" : ClientGroupCache.getGroupName();
                        if (this.nameInput.getValue().equals(defaultText)) {
                            this.nameInput.setCursorPosition(this.nameInput.getValue().length());
                            this.nameInput.setHighlightPos(0);
                        } else {
                            this.nameInput.mouseClicked(mouseX, popupTopPos + 30, button);
                        }
                        return true;
                    } else {
                        // A click outside the box unfocuses it and carries on to the widget
                        // handling.
                        this.nameInput.setFocused(false);
                    }
                }
            }

            if (isInviting) {
                // The invite scrollbar track is 12x99 at popup offset (155,26).
                int scrollX = centerX - 88 + 155;
                int scrollY = centerY - 79 + 26;
                if (mouseX >= scrollX && mouseX < scrollX + 12 && mouseY >= scrollY && mouseY < scrollY + 99) {
                    this.scrolling = true;
                    return true;
                }

                int listX = centerX - 88 + 7;
                int listY = centerY - 79 + 25;
                int height = 101;
                if (mouseX >= listX && mouseX <= listX + 143 && mouseY >= listY && mouseY <= listY + height) {
                    int totalRows = onlinePlayers.size();
                    int maxScroll = Math.max(0, (totalRows * 20) - height);
                    int scrollPixelOffs = (int) (this.scrollOffs * maxScroll);
                    // Example: a click 45 px below listY with a 34 px scroll gives (45+34)/20 = 3,
                    // the fourth player.
                    int clickedIndex = ((int) mouseY - listY + scrollPixelOffs) / 20;

                    if (clickedIndex >= 0 && clickedIndex < onlinePlayers.size()) {
                        UUID clickedId = onlinePlayers.get(clickedIndex).getProfile().getId();
                        // A click toggles the player in or out of the selection.
                        if (this.selectedPlayersToInvite.contains(clickedId)) this.selectedPlayersToInvite.remove(clickedId);
                        else this.selectedPlayersToInvite.add(clickedId);
                        return true;
                    }
                }
            } else if (ClientGroupCache.hasGroup() && !isCreating && !isRenaming) {
                // The member scrollbar track is 12x130 at panel offset (155,51).
                int scrollX = centerX - 113 + 155;
                int scrollY = centerY - 95 + 51;
                if (mouseX >= scrollX && mouseX < scrollX + 12 && mouseY >= scrollY && mouseY < scrollY + 130) {
                    this.scrolling = true;
                    return true;
                }
            }
        } else if (button == 1) {
            // A right-click opens the context menu only for the owner, only on another member's
            // row, and only while no popup is open.
            if (ClientGroupCache.hasGroup() && !isCreating && !isInviting && !isRenaming) {
                boolean isOwner = minecraft.player.getUUID().equals(ClientGroupCache.getGroupOwner());
                if (isOwner) {
                    int listX = (centerX - 113) + 8;
                    int listY = (centerY - 95) + 50;
                    int width = 142;
                    int height = 132;

                    if (mouseX >= listX && mouseX <= listX + width && mouseY >= listY && mouseY <= listY + height) {
                        List<UUID> members = new ArrayList<>(ClientGroupCache.getMembers());
                        int totalRows = members.size();
                        int maxScroll = Math.max(0, (totalRows * 20) - height);
                        int scrollPixelOffs = (int) (this.scrollOffs * maxScroll);
                        int clickedIndex = ((int) mouseY - listY + scrollPixelOffs) / 20;

                        if (clickedIndex >= 0 && clickedIndex < members.size()) {
                            UUID clickedId = members.get(clickedIndex);
                            if (!clickedId.equals(minecraft.player.getUUID())) {
                                this.contextMenuOpen = true;
                                this.contextMenuX = (int) mouseX;
                                this.contextMenuY = (int) mouseY;
                                this.contextMenuTarget = clickedId;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The confirmation overlay takes drags first.
        if (this.confirmationOverlay != null && this.confirmationOverlay.isVisible()) return this.confirmationOverlay.mouseDragged(mouseX, mouseY, button, dragX, dragY);

        if (this.scrolling) {
            int centerY = this.height / 2;
            if (this.isInviting) {
                int startY = centerY - 79 + 26;
                // The thumb follows the cursor, minus 7.5 to centre the 15 px thumb, over an 84 px
                // or 115 px range. For example, a cursor 65 px below the member track start gives
                // 57.5/115 = 0.5.
                this.scrollOffs = Mth.clamp(((float) mouseY - startY - 7.5F) / 84.0F, 0.0F, 1.0F);
            } else if (ClientGroupCache.hasGroup()) {
                int startY = centerY - 95 + 51;
                this.scrollOffs = Mth.clamp(((float) mouseY - startY - 7.5F) / 115.0F, 0.0F, 1.0F);
            }
            // Returns true whenever a drag is in progress, even when neither list applies.
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.confirmationOverlay != null && this.confirmationOverlay.isVisible()) return this.confirmationOverlay.mouseReleased(mouseX, mouseY, button);
        // Any release ends a scrollbar drag.
        this.scrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int pKeyCode, int pScanCode, int pModifiers) {
        if (this.confirmationOverlay != null && this.confirmationOverlay.isVisible()) return this.confirmationOverlay.keyPressed(pKeyCode, pScanCode, pModifiers);

        // Key code 256 closes the innermost open layer first: the context menu, then the invite,
        // create or rename popup. With none open, the key goes to the base class below.
        if (pKeyCode == 256) {
            if (this.contextMenuOpen) {
                this.contextMenuOpen = false;
                return true;
            }
            if (isInviting) {
                this.isInviting = false;
                this.rebuildWidgets();
                return true;
            } else if (isCreating) {
                this.isCreating = false;
                this.rebuildWidgets();
                return true;
            } else if (isRenaming) {
                this.isRenaming = false;
                this.rebuildWidgets();
                return true;
            }
        }

        // The open-menu key toggles the screen closed only when nothing handled the key first and
        // the name field is not focused for typing.
        if (super.keyPressed(pKeyCode, pScanCode, pModifiers)) return true;

        if (ClientEvents.OPEN_GROUP_MENU.matches(pKeyCode, pScanCode) && !(this.nameInput != null && this.nameInput.isFocused())) {
            this.onClose();
            return true;
        }

        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this menu is open.
        return false;
    }
}
