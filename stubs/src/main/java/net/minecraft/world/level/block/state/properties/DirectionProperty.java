// Stand-in for Minecraft's DirectionProperty, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction> {
}
