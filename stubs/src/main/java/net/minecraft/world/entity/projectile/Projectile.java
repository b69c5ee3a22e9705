// Stand-in for Minecraft's Projectile, written from the mod's own calls; not the real code.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
}
