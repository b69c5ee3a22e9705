// Stand-in for Minecraft's EntityBlock, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
