// Stand-in for JEI's IGuiHelper, written from the mod's own calls; not the real code.
package mezz.jei.api.helpers;

public interface IGuiHelper {
}
