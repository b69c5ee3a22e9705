// Stand-in for JEI's RecipeType, written from the mod's own calls; not the real code.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

// Names a recipe category and the class of its recipes.
public class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    @Override
    public String toString() {
        return uid + " (" + recipeClass.getSimpleName() + ")";
    }
}
