// Stand-in for Minecraft's Recipe, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public interface Recipe<T extends net.minecraft.world.item.crafting.RecipeInput> {
}
