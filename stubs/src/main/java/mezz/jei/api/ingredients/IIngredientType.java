// Stand-in for JEI's IIngredientType, written from the mod's own calls; not the real code.
package mezz.jei.api.ingredients;

// A kind of ingredient JEI shows (item stacks here).
public interface IIngredientType<T> {
}
