// Stand-in for JEI's IRecipeCatalystRegistration, written from the mod's own calls; not the real code.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    // The stack is shown as the block that crafts recipes of these types.
    void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes);
}
