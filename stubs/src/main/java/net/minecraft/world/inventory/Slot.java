// Stand-in for Minecraft's Slot, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public class Slot {
}
