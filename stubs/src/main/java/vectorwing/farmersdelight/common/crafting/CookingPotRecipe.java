// Stand-in for Farmer's Delight's CookingPotRecipe, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.crafting;

public class CookingPotRecipe implements net.minecraft.world.item.crafting.Recipe<net.minecraft.world.item.crafting.RecipeInput> {
}
