// Stand-in for JEI's IGuiContainerHandler, written from the mod's own calls; not the real code.
package mezz.jei.api.gui.handlers;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    // Screen areas JEI keeps its overlay out of.
    List<Rect2i> getGuiExtraAreas(T containerScreen);
}
