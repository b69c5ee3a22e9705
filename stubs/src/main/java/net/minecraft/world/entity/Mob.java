// Stand-in for Minecraft's Mob, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

public abstract class Mob extends net.minecraft.world.entity.LivingEntity {
}
