// Stand-in for Minecraft's GuiEventListener, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
