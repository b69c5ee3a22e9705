// Stand-in for Minecraft's ShaderInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
