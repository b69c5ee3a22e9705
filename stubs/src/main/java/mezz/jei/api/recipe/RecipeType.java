// Stand-in for JEI's RecipeType, written from the mod's own calls; not the real code.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

// Names a recipe category and the class of its recipes; the stand-in keeps neither, as nothing reads them (types
// are told apart by identity).
public class RecipeType<T> {
    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }
}
