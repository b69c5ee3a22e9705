// Stand-in for Minecraft's Player, written from the mod's own calls; not the real code.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
