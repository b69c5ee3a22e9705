// Stand-in for Minecraft's GuiGraphics, written from the mod's own calls; not the real code.
package net.minecraft.client.gui;

public class GuiGraphics {
}
