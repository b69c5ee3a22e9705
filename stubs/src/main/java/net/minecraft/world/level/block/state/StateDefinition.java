// Stand-in for Minecraft's StateDefinition, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
}
