// Stand-in for Minecraft's ShapelessRecipeBuilder, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

public class ShapelessRecipeBuilder {
}
