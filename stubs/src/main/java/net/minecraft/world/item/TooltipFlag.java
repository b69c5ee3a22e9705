// Stand-in for Minecraft's TooltipFlag, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public interface TooltipFlag {
}
