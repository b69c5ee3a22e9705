// Stand-in for Minecraft's Explosion, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

public class Explosion {
}
