// Stand-in for Minecraft's Property, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
}
