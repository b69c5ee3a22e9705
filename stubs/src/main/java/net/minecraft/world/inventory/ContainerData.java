// Stand-in for Minecraft's ContainerData, written from the mod's own calls; not the real code.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
