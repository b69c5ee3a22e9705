// Stand-in for Minecraft's SimpleWaterloggedBlock, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

// A marker here: the mod's blocks keep the waterlogged property themselves.
public interface SimpleWaterloggedBlock {
}
