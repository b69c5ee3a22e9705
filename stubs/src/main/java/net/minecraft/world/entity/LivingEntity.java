// Stand-in for Minecraft's LivingEntity, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

public abstract class LivingEntity extends net.minecraft.world.entity.Entity {
}
