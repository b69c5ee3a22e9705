// Stand-in for Minecraft's DynamicTexture, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
