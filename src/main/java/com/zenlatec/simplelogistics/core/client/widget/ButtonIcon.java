/*
 * Lists the icon textures that the widgets draw on or beside buttons, each with its pixel size.
 * ButtonWidget, SwitchWidget and TopTabButtonWidget read the size to centre or place the icon.
 * They also pass it to blit as both the drawn size and the full texture size, so each icon is
 * drawn whole at 1:1.
 */
package com.zenlatec.simplelogistics.core.client.widget;

import net.minecraft.resources.ResourceLocation;

public enum ButtonIcon {
    DELETE("textures/gui/icons/delete_icon.png", 16, 16),
    RADAR("textures/gui/icons/radar_icon.png", 16, 16),
    /**
     * Smaller than the 16x16 default, so it sits with a wider margin when centred: in a 20-wide
     * button the offset is (20-14)/2 = 3 instead of 2.
     */
    SELECT_ALL("textures/gui/icons/select_all_icon.png", 14, 14),
    ADD("textures/gui/icons/add_icon.png", 16, 16),
    SUBSTRACT("textures/gui/icons/substract_icon.png", 16, 16),
    CROSS("textures/gui/icons/cross_icon.png", 16, 16),
    PIPES_PLACE("textures/gui/icons/pipes_place.png", 20, 20),
    PIPES_SPLIT("textures/gui/icons/pipes_split.png", 20, 20),
    ROTATE_AUTOCRAFTER("textures/gui/icons/rotate_autocrafter.png", 20, 20),
    REMOVE_COVER("textures/gui/icons/remove_cover.png", 20, 20),
    /**
     * The only non-square entry, so its horizontal and vertical centring offsets differ.
     */
    ATTACK_PLAYERS("textures/gui/icons/attack_players.png", 20, 16),
    EDIT("textures/gui/icons/edit_icon.png", 16, 16),
    GEAR("textures/gui/icons/gear_icon.png", 16, 16),
    FILTER("textures/gui/icons/filter_icon.png", 16, 16),
    SAVE("textures/gui/icons/save_icon.png", 16, 16),
    LOAD("textures/gui/icons/load_icon.png", 16, 16),
    COPY("textures/gui/icons/copy_icon.png", 16, 16),
    PASTE("textures/gui/icons/paste_icon.png", 16, 16),
    SWITCH("textures/gui/icons/switch_icon.png", 16, 16),
    ROUND_ROBIN("textures/gui/icons/round_robin_icon.png", 16, 16),
    NEAREST("textures/gui/icons/nearest_icon.png", 16, 16),
    SEARCH("textures/gui/icons/search_icon.png", 16, 16),
    ONE("textures/gui/icons/one_icon.png", 16, 16),
    FAST("textures/gui/icons/fast_icon.png", 16, 16);

    private final ResourceLocation texture;
    /**
     * The widgets use these values as the texture's full size in blit, so they should match the
     * PNG's real pixel size.
     */
    private final int width;
    private final int height;

    ButtonIcon(String path, int width, int height) {
        this.texture = ResourceLocation.fromNamespaceAndPath("simplelogistics", path);
        this.width = width;
        this.height = height;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
