// Stand-in for Xaero's World Map's GuiMap, written from the mod's own calls; not the real code.
package xaero.map.gui;

public class GuiMap extends net.minecraft.client.gui.screens.Screen {
}
