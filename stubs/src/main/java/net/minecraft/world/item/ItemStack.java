// Stand-in for Minecraft's ItemStack, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public final class ItemStack {
}
