// Stand-in for Minecraft's Container, written from the mod's own calls; not the real code.
package net.minecraft.world;

public interface Container {
}
