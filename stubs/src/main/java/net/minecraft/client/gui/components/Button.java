// Stand-in for Minecraft's Button, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public class Button extends net.minecraft.client.gui.components.AbstractWidget {
}
