// Stand-in for Minecraft's EntityType, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {
}
