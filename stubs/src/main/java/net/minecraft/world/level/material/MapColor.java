// Stand-in for Minecraft's MapColor, written from the mod's own calls; not the real code.
package net.minecraft.world.level.material;

public class MapColor {
}
