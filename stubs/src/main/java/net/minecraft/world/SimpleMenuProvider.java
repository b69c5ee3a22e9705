// Stand-in for Minecraft's SimpleMenuProvider, written from the mod's own calls; not the real code.
package net.minecraft.world;

public class SimpleMenuProvider implements net.minecraft.world.MenuProvider {
}
