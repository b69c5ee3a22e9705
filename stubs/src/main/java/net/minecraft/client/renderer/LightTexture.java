// Stand-in for Minecraft's LightTexture, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public class LightTexture {
}
