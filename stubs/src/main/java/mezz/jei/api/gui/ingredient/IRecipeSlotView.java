// Stand-in for JEI's IRecipeSlotView, written from the mod's own calls; not the real code.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
