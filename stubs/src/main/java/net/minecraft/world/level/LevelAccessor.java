// Stand-in for Minecraft's LevelAccessor, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public interface LevelAccessor extends net.minecraft.world.level.LevelReader {
}
