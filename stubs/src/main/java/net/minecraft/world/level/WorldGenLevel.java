// Stand-in for Minecraft's WorldGenLevel, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public interface WorldGenLevel extends net.minecraft.world.level.LevelAccessor {
}
