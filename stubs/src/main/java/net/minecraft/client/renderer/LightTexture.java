// Stand-in for Minecraft's LightTexture, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
