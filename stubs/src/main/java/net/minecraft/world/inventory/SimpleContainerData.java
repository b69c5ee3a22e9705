// Stand-in for Minecraft's SimpleContainerData, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public class SimpleContainerData implements net.minecraft.world.inventory.ContainerData {
}
