// Stand-in for JEI's IRecipeLayoutBuilder, written from the mod's own calls; not the real code.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
}
