// Stand-in for Minecraft's RecipeProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

public class RecipeProvider implements net.minecraft.data.DataProvider {
}
