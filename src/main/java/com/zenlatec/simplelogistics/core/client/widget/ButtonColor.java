/*
 * Maps each button background style to a sprite in the simplelogistics namespace, which
 * ButtonWidget stretches over the button's full bounds with blitSprite.
 */
package com.zenlatec.simplelogistics.core.client.widget;

import net.minecraft.resources.ResourceLocation;

public enum ButtonColor {
    GREEN("widget/green_button"),
    RED("widget/red_button"),
    GRAY("widget/gray_button"),
    GRAY_SELECTED("widget/gray_button_selected");

    private final ResourceLocation texture;

    ButtonColor(String texturePath) {
        this.texture = ResourceLocation.fromNamespaceAndPath("simplelogistics", texturePath);
    }

    public ResourceLocation getTexture() {
        return texture;
    }
}
