// Stand-in for Minecraft's PlayerFaceRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerFaceRenderer {
    public static void draw(GuiGraphics guiGraphics, PlayerSkin skin, int x, int y, int size) {
    }
}
