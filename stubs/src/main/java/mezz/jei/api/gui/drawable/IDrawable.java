// Stand-in for JEI's IDrawable, written from the mod's own calls; not the real code.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
