// Stand-in for Minecraft's LevelReader, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public interface LevelReader extends net.minecraft.world.level.BlockGetter {
}
