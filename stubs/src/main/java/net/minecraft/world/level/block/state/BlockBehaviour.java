// Stand-in for Minecraft's BlockBehaviour, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
