/*
 * Lists the pipe wrench modes, each pairing a translation key for its display name with the button
 * icon that represents it.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;

import net.minecraft.network.chat.Component;

public enum WrenchMode {
    SPLIT("wrench_mode.simplelogistics.split", ButtonIcon.PIPES_SPLIT),
    PLACE("wrench_mode.simplelogistics.place", ButtonIcon.PIPES_PLACE),
    DELETE("wrench_mode.simplelogistics.delete", ButtonIcon.DELETE),
    ROTATE_AUTOCRAFTER("wrench_mode.simplelogistics.rotate_autocrafter", ButtonIcon.ROTATE_AUTOCRAFTER),
    REMOVE_COVER("wrench_mode.simplelogistics.remove_cover", ButtonIcon.REMOVE_COVER);

    private final String translationKey;
    private final ButtonIcon icon;

    WrenchMode(String translationKey, ButtonIcon icon) {
        this.translationKey = translationKey;
        this.icon = icon;
    }

    /**
     * Builds a new translatable component on each call, so the text follows the client language
     * when it is rendered.
     */
    public Component getDisplayName() {
        return Component.translatable(translationKey);
    }

    public ButtonIcon getIcon() {
        return icon;
    }

    /**
     * Matches constant names ignoring case, so "place" gives PLACE; null, empty or unmatched input
     * falls back to SPLIT instead of throwing.
     */
    public static WrenchMode fromString(String name) {
        if (name == null || name.isEmpty()) {
            return SPLIT;
        }
        for (WrenchMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return SPLIT;
    }
}
