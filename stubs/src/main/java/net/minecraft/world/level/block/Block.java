// Stand-in for Minecraft's Block, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour implements net.minecraft.world.level.ItemLike {
}
