// Stand-in for JEI's RecipeIngredientRole, written from the mod's own calls; not the real code.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST
}
