// Stand-in for JEI's IRecipeCategory, written from the mod's own calls; not the real code.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
