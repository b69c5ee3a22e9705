// Stand-in for Minecraft's BlockModelRotation, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

public enum BlockModelRotation implements net.minecraft.client.resources.model.ModelState {
    ;
}
