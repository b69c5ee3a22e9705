// Stand-in for Minecraft's EditBox, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public class EditBox extends net.minecraft.client.gui.components.AbstractWidget {
}
