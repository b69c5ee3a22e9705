// Stand-in for Minecraft's CycleButton, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public class CycleButton<T> extends net.minecraft.client.gui.components.AbstractWidget {
}
