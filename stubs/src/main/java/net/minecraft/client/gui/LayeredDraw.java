// Stand-in for Minecraft's LayeredDraw, written from the mod's own calls; not the real code.
package net.minecraft.client.gui;

public class LayeredDraw {
}
