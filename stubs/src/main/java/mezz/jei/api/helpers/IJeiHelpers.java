// Stand-in for JEI's IJeiHelpers, written from the mod's own calls; not the real code.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
