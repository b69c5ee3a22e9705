// Stand-in for Minecraft's Inventory, written from the mod's own calls; not the real code.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
}
