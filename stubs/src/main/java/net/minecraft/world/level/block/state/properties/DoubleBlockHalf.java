// Stand-in for Minecraft's DoubleBlockHalf, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf implements net.minecraft.util.StringRepresentable {
    ;
}
