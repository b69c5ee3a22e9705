// Stand-in for Minecraft's Renderable, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public interface Renderable {
}
