// Stand-in for Minecraft's BlockEntityTicker, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
