// Stand-in for Minecraft's Fluids, written from the mod's own calls; not the real code.
package net.minecraft.world.level.material;

public class Fluids {
}
