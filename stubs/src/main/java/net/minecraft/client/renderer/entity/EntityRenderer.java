// Stand-in for Minecraft's EntityRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
}
