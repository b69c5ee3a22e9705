// Stand-in for Minecraft's BlockEntityType, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
