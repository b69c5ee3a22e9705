// Stand-in for JEI's RecipeType, written from the mod's own calls; not the real code.
package mezz.jei.api.recipe;

public class RecipeType<T> {
}
