// Stand-in for Minecraft's ContainerObjectSelectionList, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.components;

public abstract class ContainerObjectSelectionList<E extends net.minecraft.client.gui.components.ContainerObjectSelectionList.Entry<E>> extends net.minecraft.client.gui.components.AbstractWidget {
    public abstract static class Entry<E extends Entry<E>> {
    }
}
