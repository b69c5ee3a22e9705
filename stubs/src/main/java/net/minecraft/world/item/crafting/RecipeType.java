// Stand-in for Minecraft's RecipeType, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends net.minecraft.world.item.crafting.Recipe<?>> {
}
