// Stand-in for Minecraft's ImageButton, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public class ImageButton extends net.minecraft.client.gui.components.Button {
}
