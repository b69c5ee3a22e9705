// Stand-in for Minecraft's ItemRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
