// Stand-in for Minecraft's PlayerFaceRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
}
