// Stand-in for Minecraft's CreativeModeTab, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public class CreativeModeTab {
}
