// Stand-in for Minecraft's Font, written from the mod's own calls; not the real code.
package net.minecraft.client.gui;

public class Font {
}
