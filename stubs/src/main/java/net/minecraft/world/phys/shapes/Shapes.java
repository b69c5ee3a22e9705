// Stand-in for Minecraft's Shapes, written from the mod's own calls; not the real code.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
