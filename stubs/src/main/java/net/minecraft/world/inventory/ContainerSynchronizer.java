// Stand-in for Minecraft's ContainerSynchronizer (where a menu sends its changes), written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}
