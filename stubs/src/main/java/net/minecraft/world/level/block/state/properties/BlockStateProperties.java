// Stand-in for Minecraft's BlockStateProperties, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
