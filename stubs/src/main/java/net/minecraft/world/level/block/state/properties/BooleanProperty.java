// Stand-in for Minecraft's BooleanProperty, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends net.minecraft.world.level.block.state.properties.Property<Boolean> {
}
