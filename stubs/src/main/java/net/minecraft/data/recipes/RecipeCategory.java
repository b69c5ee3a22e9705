// Stand-in for Minecraft's RecipeCategory, written from the mod's own calls; not the real code.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    BUILDING_BLOCKS("building"),
    MISC("misc");

    // The crafting book category written in a crafting recipe.
    final String bookCategory;

    RecipeCategory(String bookCategory) {
        this.bookCategory = bookCategory;
    }
}
