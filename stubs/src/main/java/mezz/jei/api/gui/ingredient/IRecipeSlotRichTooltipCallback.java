// Stand-in for JEI's IRecipeSlotRichTooltipCallback, written from the mod's own calls; not the real code.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

// Adds lines to a slot's tooltip.
public interface IRecipeSlotRichTooltipCallback {
    void onRichTooltip(IRecipeSlotView recipeSlotView, ITooltipBuilder tooltip);
}
