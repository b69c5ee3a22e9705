// Stand-in for Minecraft's Frustum, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
