// Stand-in for Minecraft's EnumProperty, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T> & net.minecraft.util.StringRepresentable> extends net.minecraft.world.level.block.state.properties.Property<T> {
}
