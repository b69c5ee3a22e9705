// Stand-in for Farmer's Delight's ModRecipeTypes, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.registry;

import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipe;

public class ModRecipeTypes {
    public static final Supplier<RecipeType<CookingPotRecipe>> COOKING = type("farmersdelight:cooking");
    public static final Supplier<RecipeType<CuttingBoardRecipe>> CUTTING = type("farmersdelight:cutting");

    private static <T extends Recipe<?>> Supplier<RecipeType<T>> type(String id) {
        // These types are never registered here, unlike Farmer's Delight's registry-backed ones.
        RecipeType<T> type = new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
        return () -> type;
    }
}
