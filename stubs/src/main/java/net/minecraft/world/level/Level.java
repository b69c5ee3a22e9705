// Stand-in for Minecraft's Level, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public abstract class Level implements net.minecraft.world.level.LevelAccessor {
}
