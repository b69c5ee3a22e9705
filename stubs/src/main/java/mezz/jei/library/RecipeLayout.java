// Stand-in for JEI's recipe layout, written from the mod's own calls; not the real code.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;

// Keeps the slots a category lays out: each one's role and stacks.
public class RecipeLayout implements IRecipeLayoutBuilder {
    public final List<Slot> slots = new ArrayList<>();

    @Override
    public Slot addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role);
        slots.add(slot);
        return slot;
    }

    public static class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final List<ItemStack> stacks = new ArrayList<>();

        Slot(RecipeIngredientRole role) {
            this.role = role;
        }

        @Override
        public Slot addItemStacks(List<ItemStack> stacks) {
            this.stacks.addAll(stacks);
            return this;
        }

        @Override
        public Slot addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public Slot addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            return this;
        }
    }
}
