// Stand-in for Minecraft's MenuProvider, written from the mod's own calls; not the real code.
package net.minecraft.world;

public interface MenuProvider {
}
