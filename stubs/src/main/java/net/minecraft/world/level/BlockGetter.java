// Stand-in for Minecraft's BlockGetter, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public interface BlockGetter {
}
