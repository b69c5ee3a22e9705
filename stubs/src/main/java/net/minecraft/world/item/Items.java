// Stand-in for Minecraft's Items, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public class Items {
}
