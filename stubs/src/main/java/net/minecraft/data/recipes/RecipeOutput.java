// Stand-in for Minecraft's RecipeOutput, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

public interface RecipeOutput {
}
