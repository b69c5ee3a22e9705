// Stand-in for Minecraft's ContainerLevelAccess, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
}
