// Stand-in for Minecraft's BlockEntity, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
