// Stand-in for Minecraft's RenderStateShard, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
}
