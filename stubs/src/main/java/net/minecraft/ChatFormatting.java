// Stand-in for Minecraft's ChatFormatting, written from the mod's own calls; not the real code.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET;

    // The first sixteen constants are colours, the rest are formats (and RESET).
    public boolean isColor() {
        return ordinal() < OBFUSCATED.ordinal();
    }
}
