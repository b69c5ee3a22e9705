// Stand-in for Minecraft's Enemy (marker for hostile mobs), written from the mod's own calls; not the real code.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
