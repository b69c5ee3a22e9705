// Stand-in for Minecraft's CraftingInput (a crafting grid), written from the mod's own calls; not the real code.
// Only its type is used: the mod names it in its recipes' signatures, and neither the mod nor the host makes a grid.
package net.minecraft.world.item.crafting;

public abstract class CraftingInput implements RecipeInput {
}
