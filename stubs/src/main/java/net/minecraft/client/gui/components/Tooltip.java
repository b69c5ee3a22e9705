// Stand-in for Minecraft's Tooltip, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public class Tooltip {
}
