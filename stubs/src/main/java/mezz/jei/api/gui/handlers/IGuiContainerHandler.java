// Stand-in for JEI's IGuiContainerHandler, written from the mod's own calls; not the real code.
package mezz.jei.api.gui.handlers;

public interface IGuiContainerHandler<T extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>> {
}
