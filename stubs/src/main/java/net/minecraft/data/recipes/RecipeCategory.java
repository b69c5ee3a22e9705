// Stand-in for Minecraft's RecipeCategory, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    ;
}
