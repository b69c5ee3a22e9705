// Stand-in for Minecraft's Screen, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
