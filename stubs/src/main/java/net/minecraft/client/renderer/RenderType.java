// Stand-in for Minecraft's RenderType, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public abstract class RenderType extends net.minecraft.client.renderer.RenderStateShard {
}
