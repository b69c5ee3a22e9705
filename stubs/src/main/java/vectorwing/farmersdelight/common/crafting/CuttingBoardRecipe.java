// Stand-in for Farmer's Delight's CuttingBoardRecipe, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.crafting;

public class CuttingBoardRecipe implements net.minecraft.world.item.crafting.Recipe<net.minecraft.world.item.crafting.RecipeInput> {
}
