// Stand-in for Minecraft's ModelState, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

public interface ModelState {
}
