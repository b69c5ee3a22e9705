// Stand-in for Minecraft's IntegerProperty, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends net.minecraft.world.level.block.state.properties.Property<Integer> {
}
