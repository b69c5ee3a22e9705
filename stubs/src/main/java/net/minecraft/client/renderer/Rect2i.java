// Stand-in for Minecraft's Rect2i, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public class Rect2i {
    public Rect2i(int x, int y, int width, int height) {
    }
}
