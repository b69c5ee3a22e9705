// Stand-in for Minecraft's BlockElementRotation, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block.model;

public record BlockElementRotation() {
}
