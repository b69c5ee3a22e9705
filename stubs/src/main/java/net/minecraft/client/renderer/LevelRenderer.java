// Stand-in for Minecraft's LevelRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
