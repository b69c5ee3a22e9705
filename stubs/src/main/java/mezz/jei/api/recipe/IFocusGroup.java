// Stand-in for JEI's IFocusGroup, written from the mod's own calls; not the real code.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
