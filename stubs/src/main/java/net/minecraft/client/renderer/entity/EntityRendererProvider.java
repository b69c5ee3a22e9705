// Stand-in for Minecraft's EntityRendererProvider, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
}
