// Stand-in for Minecraft's RecipeType, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = named("crafting");
    // The cooking types are typed by their input: the stand-in has no cooking recipe classes.
    RecipeType<Recipe<SingleRecipeInput>> SMELTING = named("smelting");
    RecipeType<Recipe<SingleRecipeInput>> BLASTING = named("blasting");
    RecipeType<Recipe<SingleRecipeInput>> SMOKING = named("smoking");
    RecipeType<StonecutterRecipe> STONECUTTING = named("stonecutting");

    private static <T extends Recipe<?>> RecipeType<T> named(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
