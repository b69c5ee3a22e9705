// Stand-in for Minecraft's RecipeSerializer, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends net.minecraft.world.item.crafting.Recipe<?>> {
}
